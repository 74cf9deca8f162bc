/*
 * Opens store pages for an app or for the developer through view intents. Each method tries the
 * market scheme first and falls back to the Play Store web address when no activity handles it.
 * The referrer and extra query text are appended the same way to both forms. If the fallback also
 * fails, the error is silently dropped.
 */
package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher implements AppShareHelper.Launcher {
    @Override
    public void openMarket(Context context, String pkg, String referrerPrefix, String extraParams) {
        // With prefix "rate" and own package "com.example.app" this gives
        // "&referrer=utm_source%3Drate_com.example.app", where %3D is an encoded equals sign; a
        // null prefix adds nothing.
        String referrer = referrerPrefix != null ? "&referrer=utm_source%3D" + referrerPrefix + "_" + context.getPackageName() : "";
        // extraParams is appended raw after an ampersand, so it must already be URL-encoded query
        // text.
        String extras = extraParams != null ? "&" + extraParams : "";
        try {
            String uri = String.format("market://details?id=%1$s", pkg) + referrer + extras;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            String uri = String.format("https://play.google.com/store/apps/details?id=%1$s", pkg) + referrer + extras;
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public void openOwnStorePage(Context context, String referrerPrefix, String extraParams) {
        openMarket(context, AppShareHelper.packageOf(context), referrerPrefix, extraParams);
    }

    @Override
    public String getStoreUrl(String packageName) {
        // Returns only the web form, without referrer or extras.
        return String.format("https://play.google.com/store/apps/details?id=%1$s", packageName);
    }

    @Override
    public void openDeveloperPage(Context context, String referrerPrefix, String extraParams) {
        String referrer = referrerPrefix != null ? "&referrer=utm_source%3D" + referrerPrefix + "_" + context.getPackageName() : "";
        String extras = extraParams != null ? "&" + extraParams : "";
        try {
            String uri = "market://dev?id=1234567890123456789" + referrer + extras;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            String uri = "https://play.google.com/store/apps/dev?id=1234567890123456789" + referrer + extras;
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
