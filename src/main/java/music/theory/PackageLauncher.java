package music.theory;

import android.content.Context;
import android.content.Intent;

public abstract class PackageLauncher {
	/**
	 * Answer the intent that can be used to start another package.
	 *
	 * @param packageName of the target package
	 * @return the intent that can be launched to run the target package.  null if the package
	 * isn't installed or doesn't have a default activity to start.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		// Any exception from the package manager is treated the same as a missing package and
		// gives null.
		try {
			return context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		catch (Exception e) {
			return null;
		}
	}
}
