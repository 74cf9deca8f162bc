/*
 * Sets WebView force-dark mode through the first path that is available. It uses the platform API
 * when the framework supports the flag, otherwise the settings adapter from the registered WebView
 * provider. If neither is available, it throws the exception that FeatureFlags.unsupported
 * returns.
 */
package webview.compat;

import webview.internal.FeatureFlagTypes;
import webview.internal.FeatureFlags;
import webview.internal.ForceDarkHelper;
import webview.internal.ProviderFactory;
import webview.internal.ProviderRegistry;
import webview.internal.SettingsAdapter;

import android.webkit.WebSettings;

/**
 * Compat class for WebSettings.
 */
public abstract class WebSettingsCompat {
    private static SettingsAdapter getWebSettingsAdapter(WebSettings settings) {
        // Looks the provider up on every call; nothing is cached.
        final ProviderFactory provider = ProviderRegistry.getSettingsProvider();
        return provider.getSettingsAdapter(settings);
    }

    public static void setForceDark(WebSettings settings, int forceDark) {
        final FeatureFlagTypes.Flag forceDarkFlag = FeatureFlags.FORCE_DARK;
        if (forceDarkFlag.isSupportedByFramework()) {
            ForceDarkHelper.setForceDark(settings, forceDark);
        } else if (forceDarkFlag.isSupportedByWebView()) {
            getWebSettingsAdapter(settings).setForceDark(forceDark);
        } else {
            throw FeatureFlags.unsupported();
        }
    }
}
