package ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/**
 * Finishes the window of a screen laid out edge to edge (LayoutUtils.setupEdgeToEdge), once its
 * content is set: the system bars become see-through, so the screen's own background shows behind
 * them; the system keeps the navigation bar readable.
 */
public class ActivitySetup {
    private final Activity activity;

    public ActivitySetup(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
