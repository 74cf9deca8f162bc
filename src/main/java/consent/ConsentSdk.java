package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;

public abstract class ConsentSdk {

    public interface ConsentFormDismissListener {
        void onConsentFormDismissed(ConsentResult consentResult);
    }

    public interface ConsentFormLoadListener {
        void onConsentFormLoaded(ConsentForm consentForm);
    }

    /**
     * Looked up through zza.a(context) on every call; nothing is cached here.
     */
    public static ConsentInformation2 getInstance(Context context) {
        return zza.a(context).b();
    }

    public static void loadConsentForm(Activity activity, ConsentForm.OnDismissListener consentFormDismissListener) {
        // The activity goes both to the lookup and to the form call.
        zza.a(activity).c().d(activity, consentFormDismissListener);
    }
}
