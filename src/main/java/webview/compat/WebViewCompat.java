/*
 * Exposes WebView operations as static methods. Each one checks a feature flag and routes the call
 * to the platform, to an adapter backed by the provider, or to the exception from
 * FeatureFlags.unsupported. Per-WebView calls wrap a fresh adapter around a provider created by
 * the registered provider factory, while process-wide values come from that factory's statics.
 * Only getWebViewClient and getCurrentWebViewPackage have a platform path; the other methods need
 * WebView support.
 */
package webview.compat;

import webview.internal.FeatureFlagTypes;
import webview.internal.FeatureFlags;
import webview.internal.PlatformHelper;
import webview.internal.ProviderRegistry;
import webview.internal.WebViewAdapter;
import webview.internal.WebViewProviderFactory;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** Compat class for WebView. */
public abstract class WebViewCompat {
    public static PackageInfo getCurrentWebViewPackage() {
        // From API 26 the platform call is used. Older releases read the loaded package by
        // reflection from the internal android.webkit.WebViewFactory class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PlatformHelper.getCurrentWebViewPackage();
        } else {
            try {
                return getLoadedPackageInfoReflectively();
            } catch (ClassNotFoundException
                    | IllegalAccessException
                    | InvocationTargetException
                    | NoSuchMethodException e) {
                // Any of these reflective failures yields null, so callers must handle a null
                // package.
                return null;
            }
        }
    }

    private static PackageInfo getLoadedPackageInfoReflectively()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
        Method getLoadedPackageInfo = factoryClass.getMethod("getLoadedPackageInfo");
        // The method is static, so it is invoked with a null receiver.
        return (PackageInfo) getLoadedPackageInfo.invoke(null);
    }

    public static WebViewClient getWebViewClient(WebView webview) {
        final FeatureFlagTypes.ClientFlag webViewClientFlag = FeatureFlags.WEB_VIEW_CLIENT;
        // When both report support, the framework path is used.
        if (webViewClientFlag.isSupportedByFramework()) {
            return PlatformHelper.getWebViewClient(webview);
        } else if (webViewClientFlag.isSupportedByWebView()) {
            return getAdapter(webview).getWebViewClient();
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    public static void setSafeBrowsingEnabled(WebView webview, boolean enable) {
        // There is no platform path here, so without WebView support this always throws.
        if (FeatureFlags.SAFE_BROWSING_ENABLED.isSupportedByWebView()) {
            getAdapter(webview).setSafeBrowsingEnabled(enable);
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    public static ScriptHandler addDocumentStartJavaScript(WebView webview,
            String script, Set allowedOriginRules) {
        if (FeatureFlags.ADD_DOCUMENT_START_SCRIPT.isSupportedByWebView()) {
            // The rule set must hold only Strings; any other element type makes toArray throw
            // ArrayStoreException.
            return getAdapter(webview).addDocumentStartJavaScript(script,
                    (String[]) allowedOriginRules.toArray(new String[0]));
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    public static String getVariationsHeader() {
        if (FeatureFlags.VARIATIONS_HEADER.isSupportedByWebView()) {
            // Read from the factory's statics, so no WebView instance is needed.
            return getFactory().getStatics().getVariationsHeader();
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    public static boolean isMultiProcessEnabled() {
        if (FeatureFlags.MULTI_PROCESS.isSupportedByWebView()) {
            return getFactory().getStatics().isMultiProcessEnabled();
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    public static void addWebMessageListener(WebView webview, String jsObjectName,
            Set allowedOriginRules, WebMessageListener listener) {
        if (FeatureFlags.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
            // The origin rules follow the same String-only rule as for document-start scripts.
            getAdapter(webview).addWebMessageListener(
                    jsObjectName, (String[]) allowedOriginRules.toArray(new String[0]), listener);
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    /**
     * Removes a {@link WebMessageListener} object previously added with
     * {@link #addWebMessageListener}.
     *
     * @param webview The WebView to remove the corresponding
     * {@link WebViewCompat.WebMessageListener}.
     * @param jsObjectName the name for the injected JavaScript object for this
     * {@link WebViewCompat.WebMessageListener}.
     */
    public static void removeWebMessageListener(WebView webview,
            String jsObjectName) {
        if (FeatureFlags.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
            getAdapter(webview).removeWebMessageListener(jsObjectName);
        } else {
            throw FeatureFlags.unsupported();
        }
    }

    private static WebViewProviderFactory getFactory() {
        return ProviderRegistry.getProviderFactory();
    }

    private static WebViewAdapter getAdapter(WebView webview) {
        // Builds a new adapter and provider on each call; nothing is kept between calls.
        return new WebViewAdapter(createProvider(webview));
    }

    private static WebViewProviderBoundaryInterface createProvider(WebView webview) {
        return getFactory().createWebView(webview);
    }

    private static final Uri allOriginsUri = Uri.parse("*");

    private static final Uri emptyUri = Uri.parse("");

    public interface WebMessageListener {
        /**
         * Called when a message has been sent to this app.
         * @param view The WebView on which this message is being delivered.
         * @param message The message received on this listener.
         * @param sourceOrigin the origin of document that sent the message to this app.
         * @param isMainFrame if the sender is in the main frame.
         * @param replyProxy a proxy object for replying to this message.
         * See {@link JavaScriptReplyProxy} for details.
         */
        public void onPostMessage(WebView view, WebMessageCompat message,
                Uri sourceOrigin, boolean isMainFrame,
                JavaScriptReplyProxy replyProxy);
    }
}
