/*
 * Decides whether ads may be requested, using a consentRequired flag, the TCF consent level from
 * TcfPreferences and the consent SDK's status, and runs consent requests through retryWhenStarted.
 * requestConsentThen and loadConsentForm each pass it a step that receives a retry Runnable.
 * Calling that Runnable reschedules the step on the shared Handler with double the delay. The
 * manager's own flags live in a private preferences file, apart from the TCF keys.
 */
package app.consent;

import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.ConsentSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class AdsConsentManager {
    private static AdsConsentManager instance;
    private final Context appContext;
    private final ConsentErrorListener errorCallback;
    private final boolean consentRequired;
    /**
     * Null until loadConsentForm runs with consentRequired true; while it is null, the public
     * canRequestAds skips the SDK status.
     */
    private ConsentInformation consentInfo;
    private final Handler handler;

    public interface ConsentErrorListener {
        void onError(int code, String message);
    }

    private interface RunnableExecutor {
        void execute(Runnable runnable);
    }

    /**
     * Without an activity the consent info is not requested here; it counts once an activity has.
     */
    public boolean canRequestAds() {
        return !this.consentRequired || hasAdsConsent()
                || this.consentInfo != null && this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /**
     * loadConsentForm sets consentInfo synchronously before its request starts, so the status read
     * at the end never uses a null field.
     */
    private boolean canRequestAds(ComponentActivity owner) {
        if (!this.consentRequired) {
            return true;
        }
        if (this.consentInfo == null) {
            loadConsentForm(owner);
        }
        if (hasAdsConsent()) {
            return true;
        }
        return this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    private boolean hasAdsConsent() {
        TcfPreferences.AdsConsentLevel consentLevel = TcfPreferences.getConsentLevel(this.appContext);
        return consentLevel == TcfPreferences.AdsConsentLevel.ALL || consentLevel == TcfPreferences.AdsConsentLevel.NONPERSONALIZED;
    }

    /**
     * Only the first call's context, flag and listener are kept; later calls return that instance
     * and ignore their arguments.
     */
    public static synchronized AdsConsentManager getInstance(Context context, boolean consentRequired, ConsentErrorListener callback) {
        if (instance == null) {
            instance = new AdsConsentManager(context, consentRequired, callback);
        }
        return instance;
    }

    /**
     * Holds recently_pro_user, consent_granted and consent_updated (epoch milliseconds); the TCF
     * keys are kept in the default preferences instead.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("gdpr_ads_consent", Context.MODE_PRIVATE);
    }

    public static boolean isRecentlyProUser(Context context) {
        return getPrefs(context).getBoolean("recently_pro_user", false);
    }

    public static void recordConsentGranted(Context context) {
        getPrefs(context).edit().putBoolean("consent_granted", true).putLong("consent_updated", System.currentTimeMillis()).apply();
    }

    public static void setRecentlyProUser(Context context, boolean recentlyProUser) {
        getPrefs(context).edit().putBoolean("recently_pro_user", recentlyProUser).apply();
    }

    public AdsConsentManager(Context context, boolean consentRequired, ConsentErrorListener errorCallback) {
        this.appContext = context.getApplicationContext();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, and retries are posted back to that thread.
        this.handler = new Handler();
        this.errorCallback = errorCallback;
        this.consentRequired = consentRequired;
        TcfPreferences.expireOldConsent(context);
        // When consent is not needed and there is no usable TCF level, the stored TCF keys are
        // moved aside under a BAK_ prefix.
        if (!consentRequired && !hasAdsConsent()) {
            TcfPreferences.backupTcfPreferences(context);
        }
    }

    public void runIfConsented(ComponentActivity lifecycleOwner, Runnable action) {
        if (canRequestAds(lifecycleOwner)) {
            action.run();
        }
    }

    public void requestConsentThen(ComponentActivity lifecycleOwner, long timeoutMs, Runnable onConsented, Runnable onUnavailable, Runnable onError) {
        if (canRequestAds(lifecycleOwner)) {
            onConsented.run();
            return;
        }
        // With timeoutMs 1000, attempts follow waits of 0, 100, 200, 400 and 800 ms; a retry from
        // the fifth attempt sees delay 1600 > 1000 and runs onError instead.
        retryWhenStarted(lifecycleOwner, 100L, timeoutMs, (retry) -> {
            ConsentSdk.loadConsentForm(lifecycleOwner, (formError) -> {
                if (formError != null) {
                    // Code 1 goes to the listener and ends the chain without calling retry, so
                    // onError is not run either; any other code retries.
                    if (formError.getCode() == 1) {
                        this.errorCallback.onError(formError.getCode(), formError.getMessage());
                    } else {
                        retry.run();
                    }
                } else if (hasAdsConsent()) {
                    onConsented.run();
                } else {
                    onUnavailable.run();
                }
            });
        }, onError);
    }

    public boolean isConsentGranted() {
        return getPrefs(this.appContext).getBoolean("consent_granted", false);
    }

    public void loadConsentForm(ComponentActivity lifecycleOwner) {
        if (!this.consentRequired) {
            return;
        }
        ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().setTagForUnderAge(false).build();
        this.consentInfo = ConsentSdk.getInstance(this.appContext);
        // Success does nothing; every error retries, and code 1 is also reported first. With the
        // 5000 ms timeout, a retry at delay 6400 ends the chain silently.
        retryWhenStarted(lifecycleOwner, 100L, 5000L, (retry) -> this.consentInfo.requestConsentInfoUpdate(lifecycleOwner, requestParameters, () -> {
        }, (error) -> {
            if (error.getCode() == 1) {
                this.errorCallback.onError(error.getCode(), error.getMessage());
            }
            retry.run();
        }), () -> {
        });
    }

    // Runs the step only while started; each retry doubles the delay until it exceeds the timeout.
    void retryWhenStarted(
            LifecycleOwner lifecycleOwner,
            long delay,
            final long timeout,
            final RunnableExecutor step,
            final Runnable cancel) {
        // Below STARTED the step is skipped and neither retry nor cancel runs, so the chain just
        // stops.
        if (lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            step.execute(() -> {
                if (delay > timeout) {
                    cancel.run();
                } else {
                    handler.postDelayed(() -> retryWhenStarted(
                            lifecycleOwner,
                            delay * 2L,
                            timeout,
                            step,
                            cancel
                    ), delay);
                }
            });
        }
    }
}
