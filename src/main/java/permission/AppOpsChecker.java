/*
 * Reports the AppOpsManager mode of an operation for a package. On Android Q and newer it checks
 * the current binder caller against its own op package name and, only when that caller is allowed,
 * checks the given uid and package; older versions note a proxy op for the package instead. A
 * nested helper supplies the manager and turns a missing manager into MODE_IGNORED.
 */
package permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

/**
 * Checks app-op modes through {@link AppOpsManager}.
 */
public abstract class AppOpsChecker {
    public static int checkPermission(Context context, int uid, String operation, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var api = AppOpsApi.getAppOpsManager(context);
            // Binder.getCallingUid is the uid of the process making the current binder call, or
            // this process's own uid outside one.
            final var result = AppOpsApi.checkOp(api, operation, Binder.getCallingUid(), AppOpsApi.getOpPackageName(context));
            if (result != AppOpsManager.MODE_ALLOWED) {
                // the calling uid is not allowed; report its mode
                return result;
            } else {
                // the caller is allowed, so check the given uid as well
                return AppOpsApi.checkOp(api, operation, uid, packageName);
            }
        } else {
            // The uid argument plays no part on this path.
            return checkProxyOp(context, operation, packageName);
        }
    }

    public static int checkProxyOp(Context context, String operation, String packageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(operation, packageName);
    }

    public static String toOpName(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    abstract static class AppOpsApi {
        static AppOpsManager getAppOpsManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }

        static int checkOp(AppOpsManager api, String op, int uid, String packageName) {
            return api != null ? api.checkOpNoThrow(op, uid, packageName) : AppOpsManager.MODE_IGNORED;
        }

        static String getOpPackageName(Context context) {
            return context.getOpPackageName();
        }
    }
}
