package prodemo;

import android.content.Context;

/**
 * Stand-in for the pro-demo trial service's settings (see ProDemo): the trial settings it is
 * given.
 */
public class ProDemoPrefs {

    boolean enabled;
    int trialDays;
    int cooldownDays;

    public ProDemoPrefs(Context context) {
    }
}
