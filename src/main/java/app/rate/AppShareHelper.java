package app.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares the app, rates it and shows the developer's other apps, all through the store.
 */
public abstract class AppShareHelper {

    /**
     * Opens the store pages; the referrer prefix and extra parameters are added to the store link.
     */
    public interface Launcher {
        void openMarket(Context context, String pkg, String referrerPrefix, String extraParams);

        void openOwnStorePage(Context context, String referrerPrefix, String extraParams);

        String getStoreUrl(String packageName);

        void openDeveloperPage(Context context, String referrerPrefix, String extraParams);
    }

    private static final Launcher launcher = new StoreLauncher();

    public static String packageOf(Context context) {
        return context.getPackageName();
    }

    /**
     * The installed version name, or an empty string when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageOf(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Offers the app's store link to any app that takes plain text.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, launcher.getStoreUrl(packageOf(activity)));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void rateApp(Activity activity, String referrerPrefix, String extraParams) {
        launcher.openOwnStorePage(activity, referrerPrefix, extraParams);
    }

    public static void showMoreApps(Activity activity, String referrerPrefix, String extraParams) {
        launcher.openDeveloperPage(activity, referrerPrefix, extraParams);
    }
}
