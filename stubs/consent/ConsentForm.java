package consent;

/**
 * Stand-in for the consent SDK's (Google User Messaging Platform) consent form. The stand-in shows
 * no form; only its dismiss listener is used.
 */
public interface ConsentForm {

    interface OnDismissListener {
        /**
         * Null when the form closed without an error.
         */
        void onConsentFormDismissed(ConsentResult error);
    }
}
