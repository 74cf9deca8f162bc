package consent;

import android.app.Activity;

public interface ConsentInformation {

    /**
     * Status reported by getConsentStatus().
     */
    enum ConsentStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED;
    }

    public interface ConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface ConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentResult error);
    }

    ConsentStatus getConsentStatus();

    /**
     * The success listener comes before the failure listener, so check argument order at call
     * sites.
     */
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters consentRequest, ConsentInfoUpdateSuccessListener consentInfoUpdateSuccessListener, ConsentInfoUpdateFailureListener consentInfoUpdateFailureListener);
}
