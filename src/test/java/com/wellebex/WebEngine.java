package com.wellebex;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web engine's part of a page load, which Robolectric's WebView does not do: the URL is fetched (http, file or
 * an app asset) and the WebView's client hears how it went, as a WebView reports it.
 */
public class WebEngine {

    public static void load(WebView webView, final String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        try {
            if (url.startsWith("file:///android_asset/")) {
                RuntimeEnvironment.getApplication().getAssets().open(url.substring(22)).close();
            } else {
                new URL(url).openStream().close();
            }
        } catch (final IOException e) {
            client.onReceivedError(webView, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return null; }
            }, new WebResourceError() {
                public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
                public CharSequence getDescription() { return e.toString(); }
            });
        }
        client.onPageFinished(webView, url);
        AppRunner.idle(2);
    }

    /** The WebViews shown under the view. */
    public static List<WebView> shown(View view) {
        List<WebView> found = new ArrayList<>();
        if (view instanceof WebView && view.isShown()) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
