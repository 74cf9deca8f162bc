package version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The version code of the app's previous run, kept in the preferences file "version".
 */
public final class VersionReader {

    private final Context context;

    public VersionReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the version code stored by the previous run, 0 on a first install, and stores the
     * installed one in its place, so the next run sees this one.
     */
    public long getPreviousVersionCode() {
        SharedPreferences prefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        long previous = prefs.getLong("version_code", 0);
        try {
            long current = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            prefs.edit().putLong("version_code", current).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        return previous;
    }
}
