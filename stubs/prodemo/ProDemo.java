package prodemo;

/**
 * Stand-in for the pro-demo trial service (a time-limited pro trial offered to free users). It
 * keeps the trial settings it is given in its ProDemoPrefs and grants no demo and no pro: the host
 * it is attached to is never called.
 */
public class ProDemo {

    /**
     * What the service tells the activity it is attached to. Its prompts are fragments tagged
     * with the demo's title.
     */
    public interface Host {
        void setPendingDemo(String demoTitle);

        void onDemoStarted(String demoTitle);

        void onDemoExpired(String demoTitle);

        void onDemoResumed(String demoTitle);

        boolean canShowDialog();

        boolean isFragmentShown(String tag);

        void dismissFragment(String tag);

        /** The user came back to the app from the place the tag names. */
        void onReturnToApp(String returnTag);
    }

    private final ProDemoPrefs prefs;

    private ProDemo(ProDemoPrefs prefs) {
        this.prefs = prefs;
    }

    public static ProDemo with(ProDemoPrefs prefs) {
        return new ProDemo(prefs);
    }

    public ProDemo setEnabled(boolean enabled) {
        prefs.enabled = enabled;
        return this;
    }

    public ProDemo setTrialDays(int days) {
        prefs.trialDays = days;
        return this;
    }

    public ProDemo setCooldownDays(int days) {
        prefs.cooldownDays = days;
        return this;
    }

    /** No demo is offered, so the host hears nothing. */
    public void attach(Host host) {
    }
}
