/*
 * Static entry point to consent. getInstance asks ConsentService for the ConsentInformation, and
 * loadConsentForm passes the activity and dismiss listener to ConsentService, which loads the form
 * and shows it.
 */
package consent;

import android.app.Activity;
import android.content.Context;

public abstract class ConsentSdk {

    public interface ConsentFormDismissListener {
        void onConsentFormDismissed(ConsentResult consentResult);
    }

    public interface ConsentFormLoadListener {
        void onConsentFormLoaded(ConsentForm consentForm);
    }

    /**
     * Looked up through ConsentService on every call; nothing is cached here.
     */
    public static ConsentInformation getInstance(Context context) {
        return ConsentService.getConsentInformation(context);
    }

    public static void loadConsentForm(Activity activity, ConsentForm.OnDismissListener consentFormDismissListener) {
        ConsentService.loadAndShowConsentForm(activity, consentFormDismissListener);
    }
}
