package screen;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps an activity's screen on, or lets it turn off again. */
public class ScreenWake {
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (activity == null) {
            return;
        }
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
