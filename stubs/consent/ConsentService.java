package consent;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the consent SDK (Google User Messaging Platform), which is not served: the public
 * entry points that consent.ConsentSdk calls in place of the SDK's internals. There is no consent
 * server to ask, so the consent status stays UNKNOWN and every request and form ends with a
 * passing error (code 2), which the callers retry and then give up on.
 */
public final class ConsentService {
    private static final int ERROR_UNAVAILABLE = 2;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public ConsentStatus getConsentStatus() {
            return ConsentStatus.UNKNOWN;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                ConsentInfoUpdateSuccessListener successListener,
                ConsentInfoUpdateFailureListener failureListener) {
            failureListener.onConsentInfoUpdateFailure(unavailable());
        }
    };

    private ConsentService() {
    }

    private static ConsentResult unavailable() {
        return new ConsentResult(ERROR_UNAVAILABLE, "The consent service is not available");
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentForm(Activity activity, ConsentForm.OnDismissListener listener) {
        listener.onConsentFormDismissed(unavailable());
    }
}
