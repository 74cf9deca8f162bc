/*
 * Answers whether a named WebView feature is supported by asking FeatureFlags.
 */
package webview.compat;

import webview.internal.FeatureFlags;

/**
 * Compat class for WebViewFeature.
 */
public abstract class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
        return FeatureFlags.isSupported(feature);
    }
}
