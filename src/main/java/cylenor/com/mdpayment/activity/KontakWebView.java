/*
 * Shows the saved home link from PrefsHelper in a WebView, with pull-to-refresh, a loading
 * indicator picked by preference, and an error layout with a retry button when offline or when a
 * load fails. Page scripts reach a bridge named "WebAppInterface" that shows toasts, vibrates,
 * stops mediaPlayer and posts notifications. PageWebViewClient sends tel and sms links to other
 * apps, opens off-site links outside, and loads same-site pages itself. The indicator is shared
 * state: link taps start it, and onPageFinished or onReceivedError stop it.
 */
package cylenor.com.mdpayment.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.web.WebViewConfigurator;

import cylenor.com.pulsajepara.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.network.NetworkChecker;

import androidx.core.app.NotificationCompat;

public class KontakWebView extends AppCompatActivity {

    public WebView webView;
    private Activity activity;
    /**
     * Read from "pref_webview_loader_list" in onCreate, default "dialog". "pull" uses the swipe
     * spinner, "dialog" the progress dialog, and "never" or any other value shows no indicator.
     */
    public String loaderType;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressDialog loadingDialog;
    private SharedPreferences prefs;
    public Context hostContext;
    private Context context;
    private LinearLayout errorLayout;
    private AppCompatButton retryButton;
    private NetworkChecker connectionChecker;
    private AppConfig appManager;
    public NotificationManager notificationManager;
    /**
     * BigInteger(1, ...) reads the 16 digest bytes as a positive number, so no sign appears, but
     * toString(16) drops leading zeros. A digest starting with byte 0x0a gives 31 lowercase
     * digits, and the loop adds back the leading "0".
     */
    public static String md5(final String s) {
        MessageDigest digest;
        try {
            // Create MD5 Hash
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        digest.update(s.getBytes(), 0, s.length());

        // Hex string, left-padded with zeros to 32 characters
        String hexString = new BigInteger(1, digest.digest()).toString(16);
        while (hexString.length() < 32) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
    public MediaPlayer mediaPlayer;

    public class WebAppBridge {
        Context context;

        WebAppBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void vibrate(int milliseconds) {
            Vibrator v = (Vibrator) hostContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(milliseconds);
        }

        @JavascriptInterface
        public void stopSound() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }


        @JavascriptInterface
        public void newNotification(String judulnotif , String pesannotif) {
            // Every call posts with id 1, so a new notification replaces the previous one. Tapping
            // it starts MainActivity through an immutable PendingIntent.
            notificationManager =  (NotificationManager) hostContext.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pending = PendingIntent.getActivity(hostContext, 0, new Intent(hostContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(hostContext)
                    .setSmallIcon(R.mipmap.ApkProtector)
                    .setContentTitle(judulnotif)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(pesannotif))
                    .setContentText(pesannotif);
            builder.setContentIntent(pending);
            notificationManager.notify(1, builder.build());
        }
    }

    private void configureWebSettings() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * The views are looked up again on every call. Retry hides the error layout and reloads the
     * current URL with the refresh spinner running; when no page was loaded yet (the screen
     * opened offline), it opens the screen again.
     */
    private void showErrorView() {
        errorLayout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09028c);
        retryButton = (AppCompatButton) findViewById(R.id.ApkProtector_dup_0x7f0900be);

        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                webView.reload();
                swipeRefresh.setRefreshing(true);
            }
        });

    }

    /**
     * Making the toolbar the support action bar with the up arrow sends a tap on that arrow to
     * onSupportNavigateUp.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Kontak");
        toolbar.setTitleTextColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060001));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Keeps bundled asset pages, and http or https links whose host matches the saved home link's
     * host ignoring case, inside the WebView. Another host, another scheme, or a home link with no
     * host returns false, and the caller opens the link outside.
     */
    private boolean isAppPage(String url) {
        if (url.startsWith("file:///android_asset/")) {
            return true;
        }
        Uri target = Uri.parse(url);
        Uri home = Uri.parse(PrefsHelper.getLink(context));
        String scheme = target.getScheme();
        return home.getHost() != null
                && home.getHost().equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Offline, no indicator starts. Online it starts before the link type is known. The
            // tel and sms branches depend on their reload to stop it, and in-app loads depend on
            // onPageFinished.
            if (connectionChecker.isConnected()) {
                if (loaderType.equals("pull")) {
                    swipeRefresh.setRefreshing(true);
                } else if (loaderType.equals("dialog")) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                } else if (loaderType.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                }
            }

            Intent intent;
            // Returning true keeps the WebView from loading a dial or SMS link itself; the reload
            // then ends the indicator.
            if (url != null && url.startsWith("tel:") && connectionChecker.isConnected()) {
                intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            } else if (url != null && url.startsWith("sms:") && connectionChecker.isConnected()) {
                intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                url = url.replace("file:///android_asset/[external]", "");
                if (connectionChecker.isConnected()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    swipeRefresh.setRefreshing(false);
                    Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(externalBrowserIntent);
                }
                return true;
            } else {
                // Every remaining link also returns true, so the WebView never navigates on its
                // own. Same-site pages are loaded explicitly, and other links go to openInBrowser
                // after the indicator is cleared.
                if (url != null && connectionChecker.isConnected()) {
                    if (isAppPage(url)) {
                        view.loadUrl(url);
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        swipeRefresh.setRefreshing(false);
                        WebViewConfigurator.openInBrowser(view, url);
                    }
                }
                return true;
            }
        }

        /**
         * The WebView is shown again only when the swipe spinner was running. That is why the
         * retry button in showErrorView turns the spinner on after calling reload.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
                webView.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorView();
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // to support toolbar back button
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0031);
        setupToolbar();

        activity = this;
        getApplicationContext();
        connectionChecker = new NetworkChecker(getApplicationContext());
        try {
            context = this;
            appManager = AppConfig.getInstance(this);
            appManager.getIpAddress();
            appManager.getLocale();
            webView = (WebView) findViewById(R.id.ApkProtector_dup_0x7f0904b1);

            //SwipeRefreshLayout
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.ApkProtector_dup_0x7f0903f1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // With no page loaded yet, the screen is recreated so that onCreate can load
                    // the page and attach PageWebViewClient. That happens when onCreate ran
                    // offline and did neither.
                    if (connectionChecker.isConnected()) {
                        if (webView.getUrl() == null) {
                            recreate();
                        } else {
                            webView.reload();
                        }
                    } else {
                        showErrorView();
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });

            swipeRefresh.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light
            );
            WebSettings webSettings = webView.getSettings();

            //Web cache and standar
            configureWebSettings();

            //Javascript
            webSettings.setJavaScriptEnabled(true);
            // Added before the first loadUrl so that scripts on the first page can already reach
            // the bridge.
            webView.addJavascriptInterface(new WebAppBridge(hostContext), "WebAppInterface");

            // Created before any load, because the loader code below and PageWebViewClient both
            // call it without a null check.
            loadingDialog = new ProgressDialog(hostContext);
            loadingDialog.setMessage("Mohon tunggu.....");

            //SwipeRefreshLayout managing
            loaderType = prefs.getString("pref_webview_loader_list", "dialog");
            if (loaderType.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderType.equals("dialog")) {
                loadingDialog.show();
            } else if (loaderType.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);

            // Offline at start, the indicator just shown is cleared and the error layout takes the
            // WebView's place. No link handling is attached until a later recreate.
            if (connectionChecker.isConnected()) {
                md5(PrefsHelper.getMerchant(context) + PrefsHelper.getIdAgen(context) + "SIGNATURE_SALT_PLACEHOLDER");
                webView.loadUrl(PrefsHelper.getLink(context));

                webView.setWebViewClient(new PageWebViewClient());

            } else {
                loadingDialog.dismiss();
                showErrorView();
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline on return, the WebView stays paused and the error layout is shown. Retry or
        // pull-to-refresh then reloads the page or recreates the screen.
        if (connectionChecker.isConnected()) {
            webView.onResume();
        } else {
            showErrorView();
            swipeRefresh.setRefreshing(false);
        }
    }
}
