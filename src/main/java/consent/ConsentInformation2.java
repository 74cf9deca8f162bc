package consent;

import android.app.Activity;

public interface ConsentInformation2 {

    /**
     * Status reported by getConsentStatus().
     */
    enum ConsentStatus2 {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED;
    }

    public interface ConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess(ConsentResult consentResult);
    }

    public interface ConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure();
    }

    ConsentStatus2 getConsentStatus();

    /**
     * The failure listener comes before the success listener, so check argument order at call
     * sites.
     */
    void requestConsentInfoUpdate(Activity activity, ConsentRequest consentRequest, ConsentInfoUpdateFailureListener consentInfoUpdateFailureListener, ConsentInfoUpdateSuccessListener consentInfoUpdateSuccessListener);
}
