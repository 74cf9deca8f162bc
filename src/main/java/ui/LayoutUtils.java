package ui;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gartetec.tuner.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Utility functions to help with layout
 */
public abstract class LayoutUtils {

    /**
     * Configure a view to account for system window insets for left and bottom.
     *
     * @param view View to configure insets
     */
    public static void applyInsetsLeftBottom(final View view) {
        if (view == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, windowInsets) -> {
                    // Views without margin layout params are left untouched. The insets are always
                    // passed on as received.
                    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        final Insets insets = getSystemInsets(windowInsets);
                        // Margins come from the first-seen layout values, so repeated inset passes
                        // replace rather than add up. A 16px margin with a 48px inset stays 64px
                        // on every pass.
                        final int[] originalMargins = getSavedMargins(v);

                        final ViewGroup.MarginLayoutParams lp =
                                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // The saved array is ordered left, top, right, bottom, so indices 0 and 3
                        // are left and bottom.
                        lp.leftMargin = originalMargins[0] + insets.left; // left
                        lp.bottomMargin = originalMargins[3] + insets.bottom; // bottom
                        v.setLayoutParams(lp);
                    }
                    return windowInsets;
                });
    }

    /**
     * Configure a view to account for system window insets for bottom only.
     *
     * @param view View to configure insets
     */
    public static void applyInsetsBottom(final View view) {
        if (view == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, windowInsets) -> {
                    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        final Insets insets = getSystemInsets(windowInsets);
                        final int[] originalMargins = getSavedMargins(v);

                        final ViewGroup.MarginLayoutParams lp =
                                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // Only the bottom margin changes; the left margin keeps its layout value.
                        lp.bottomMargin = originalMargins[3] + insets.bottom; // bottom
                        v.setLayoutParams(lp);
                    }
                    return windowInsets;
                });
    }

    /**
     * Configure a view to account for system window insets for top and left sides.
     *
     * @param view View to configure insets
     */
    public static void applyInsetsTopLeft(final View view) {
        if (view == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, windowInsets) -> {
                    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        final Insets insets = getSystemInsets(windowInsets);
                        final int[] originalMargins = getSavedMargins(v);

                        final ViewGroup.MarginLayoutParams lp =
                                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // Indices 1 and 0 of the saved array are top and left.
                        lp.topMargin = originalMargins[1] + insets.top; // top
                        lp.leftMargin = originalMargins[0] + insets.left; // left
                        v.setLayoutParams(lp);
                    }
                    return windowInsets;
                });
    }

    private static Insets getSystemInsets(final WindowInsetsCompat windowInsets) {
        return windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
    }

    /**
     * Configure window for edge to edge display so we get the window insets.
     *
     * @param window Window instance
     */
    public static void setupEdgeToEdge(final Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // setNavigationBarContrastEnforced exists only from API 29, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(true);
        }
    }

    private static String getThemeName(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String storedThemeName = preferences.getString("pref_apptheme", "Dark");

        // Both a missing key and a null result give "Dark".
        return storedThemeName != null ? storedThemeName : "Dark";
    }

    /**
     * In order to preserve the margins from the layout we save them as a view tag. If the tag is
     * not set, we assume this is the first time we're looking at the view and we cache the margins
     * into the tag. If it is set we return the cached margin values. This is to ensure that we don't
     * end up adding the padding/margins more than once if we re-apply the insets to a view.
     *
     * @param v The view whose margins we are interested in
     * @return An array of the margins
     */
    private static int[] getSavedMargins(final View v) {
        // The cast assumes nothing else stores a different type under R.id.saved_margins.
        int[] margins = (int[]) v.getTag(R.id.saved_margins);
        // Cached only on the first call, so margin changes made to the view afterwards are not
        // picked up.
        if (margins == null) {
            // Callers check for MarginLayoutParams before calling, so this cast holds.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            margins =
                    new int[] {
                        lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin,
                    };
            v.setTag(R.id.saved_margins, margins);
        }
        return margins;
    }

    /**
     * Apply the app theme.
     *
     * @param activity The activity to apply the theme to.
     */
    public static void applyTheme(final Activity activity) {
        final String themeName = getThemeName(activity);
        switch (themeName) {
            case "Light":
                activity.setTheme(R.style.AppThemeLight);
                break;
            case "Dark":
                activity.setTheme(R.style.AppThemeDark);
                break;
            case "Black":
                activity.setTheme(R.style.AppThemeBlack);
                break;
            // Unknown stored names fall back to the dark theme, the same as the default.
            default:
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }
}
