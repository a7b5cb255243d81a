/*
 * Two static helpers prepare a WebView and test or hand off URLs, while an instance acts as the
 * WebView's client. As the client, it loads every link the page follows in the same WebView.
 */
package app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.PrefsHelper;

/**
 * Sets up a WebView for the server's pages and keeps their links inside it.
 */
public class WebViewConfigurator extends WebViewClient {
    private final Activity activity;

    public WebViewConfigurator(Activity activity) {
        this.activity = activity;
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Whether url is one of the server's own pages: the scheme, host and port of the base URL. */
    public static boolean isSiteUrl(Context context, String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(PrefsHelper.getVpnUrl(context));
        // The port must match exactly. Uri.getPort is -1 when no port is written, so a URL that
        // spells out the default port does not match a base URL that omits it.
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /** Opens url in the browser, away from the page's bridge; without a browser the page stays. */
    public static void openInBrowser(WebView view, String url) {
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d("WebView", "No activity for " + url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps the navigation in this WebView instead of
        // passing it to the system's default handling.
        view.loadUrl(url);
        return true;
    }
}
