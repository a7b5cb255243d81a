/*
 * Shows one news item from the server stored in PrefsHelper inside a WebView, with the item id and
 * the toolbar title taken from the launching intent. Loading feedback follows a stored preference:
 * a pull-to-refresh spinner, a progress dialog, or nothing. NewsWebViewClient clears that feedback
 * when a page finishes and swaps in an error layout with a retry button on errors. It also routes
 * link taps: tel and sms open the dialer or messaging, marked external links and non-site URLs
 * leave the app, and site URLs stay in the WebView. Page scripts reach WebAppInterface to show
 * toasts, stop a player and post a notification.
 */
package cylenor.com.mdpayment.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.web.WebViewConfigurator;
import app.network.NetworkChecker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebNews extends AppCompatActivity {
    /**
     * Read from the "pref_webview_loader_list" preference, defaulting to "dialog"; "pull",
     * "dialog" and "never" are handled, and any other value shows no loader.
     */
    public String loaderMode;
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    private NetworkChecker connectionChecker;
    private Activity hostActivity;
    private Context appContext;
    /**
     * Not assigned anywhere in this class; stopSound checks for null before touching it.
     */
    public MediaPlayer mediaPlayer;
    public Context webContext;
    public NotificationManager notificationManager;
    private SharedPreferences prefs;
    public ProgressDialog progressDialog;
    private LinearLayout errorLayout;
    private AppCompatButton retryButton;
    private AppConfig sessionManager;

    /**
     * Turns on DOM storage and an application cache in the app's own cache directory; LOAD_DEFAULT
     * serves cached resources while they are valid and fetches otherwise.
     */
    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Looks the views up again and installs a fresh retry listener on each call, then hides the
     * WebView behind the error layout.
     */
    private void showErrorLayout() {
        errorLayout = findViewById(R.id.ApkProtector_dup_0x7f09028c);
        retryButton = findViewById(R.id.ApkProtector_dup_0x7f0900be);
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                // A null URL means nothing was ever loaded, for example when the screen opened
                // offline, so the activity is rebuilt to run onCreate's URL logic again.
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                webView.reload();
                // Setting the spinner after reload lets onPageFinished, which only restores
                // visibility when refreshing, make the WebView visible again.
                swipeRefresh.setRefreshing(true);
            }
        });

    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The title comes straight from the intent extra and may be null, in which case the bar shows
     * no title.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060001));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns the digest as 32 lowercase hex digits. Only the first s.length() bytes of the
     * default-charset encoding are hashed, which covers the whole string when every character
     * encodes to one byte.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        digest.update(s.getBytes(), 0, s.length());
        String hash = new BigInteger(1, digest.digest()).toString(16);
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints 31
        // characters and one "0" is prepended here.
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        webContext = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both extras may be absent; id is appended to the URL as given.
        Intent extras = getIntent();
        String id = extras.getStringExtra("id");
        String title = extras.getStringExtra("title");
        setContentView(R.layout.ApkProtector_dup_0x7f0c0031);
        setupToolbar(title);
        hostActivity = this;
        getApplicationContext();
        connectionChecker = new NetworkChecker(getApplicationContext());

        try {

            appContext = this;
            sessionManager = AppConfig.getInstance(this);

            sessionManager.getIpAddress();
            sessionManager.getLocale();

            webView = findViewById(R.id.ApkProtector_dup_0x7f0904b1);

            swipeRefresh = findViewById(R.id.ApkProtector_dup_0x7f0903f1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A refresh offline shows the error layout and stops the spinner at once,
                    // since no page load will do it.
                    if (connectionChecker.isConnected()) {
                        if (webView.getUrl() == null) {
                            recreate();
                        } else {
                            webView.reload();
                        }
                    } else {
                        showErrorLayout();
                        swipeRefresh.setRefreshing(false);
                    }

                }

            });

            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            WebSettings webSettings = webView.getSettings();
            configureWebView();

            // Script must be enabled for pages to call the WebAppInterface bridge added next.
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(
                    new WebAppInterface(webContext),
                    "WebAppInterface"
            );

            progressDialog = new ProgressDialog(webContext);
            progressDialog.setMessage("Mohon tunggu...");

            loaderMode = prefs.getString(
                    "pref_webview_loader_list",
                    "dialog"
            );

            // The initial loader is chosen here; onPageFinished later clears whichever one was
            // started.
            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                progressDialog.show();
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);

            // The URL is only loaded when online, so offline launches leave getUrl() null, which
            // the refresh and retry handlers treat as a cue to recreate.
            if (connectionChecker.isConnected()) {
                String newsUrl;
                // The key is computed but not sent with the request.
                md5(
                        PrefsHelper.getMerchant(appContext) +
                                PrefsHelper.getIdAgen(appContext)
                                + "25987000"
                );

                // Concatenates the stored base with the path, so a base "B/" and id "42" give
                // "B/news-cms/single.php?id=42"; the base must end with a slash.
                newsUrl = PrefsHelper.getVpnUrl(
                        appContext) +
                        "news-cms/single.php?id=" + id;
                webView.loadUrl(newsUrl);
                webView.setWebViewClient(new NewsWebViewClient());

            } else {
                // The dialog may already be showing from the "dialog" loader mode, so it is closed
                // before the error layout appears.
                progressDialog.dismiss();
                showErrorLayout();
                swipeRefresh.setRefreshing(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            // Both loaders are cleared regardless of which mode started them, so a mode change
            // between loads cannot leave one running.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
                webView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the page with the error layout and stops the spinner so retry becomes the
            // way back.
            showErrorLayout();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (connectionChecker.isConnected()) {

                // A loader is started only when online, before the URL is routed below.
                if (loaderMode.equals("pull")) {
                    swipeRefresh.setRefreshing(true);
                } else if (loaderMode.equals("dialog")) {

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                } else if (loaderMode.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                }
            }

            Intent i;
            // The reload after handing off to the dialer runs the page load again, so
            // onPageFinished clears the loader started above.
            if (url != null && url.startsWith("tel:")) {
                if (connectionChecker.isConnected()) {
                    i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(i);

                    view.reload();

                    return true;
                }

            } else if (url != null && url.startsWith("sms:")) {
                if (connectionChecker.isConnected()) {
                    i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);

                    view.reload();

                    return true;
                }

            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                // Links marked as external are opened outside the WebView.
                url = url.replace("file:///android_asset/[external]", "");
                // The loader started above is stopped because no page load follows an external
                // hand-off.
                if (connectionChecker.isConnected()) {
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    Intent externalUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(externalUrlIntent);
                }

            } else {
                // WebViewConfigurator.isSiteUrl decides which URLs count as the site's own pages
                // and stay inside this WebView.
                if (connectionChecker.isConnected() && WebViewConfigurator.isSiteUrl(appContext, url)) {
                    view.loadUrl(url);

                    return true;
                } else if (connectionChecker.isConnected() && url != null) {
                    // Outside sites open in the browser, away from the page bridge.
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    WebViewConfigurator.openInBrowser(view, url);
                }

            }
            // Reached for null URLs, offline taps and external hand-offs; all are consumed without
            // loading anything here.
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's processing while the activity is not in the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The WebView is resumed only when online; offline, the error layout takes over instead.
        if (connectionChecker.isConnected()) {
            webView.onResume();
        } else {
            showErrorLayout();
            swipeRefresh.setRefreshing(false);
        }

    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void stopSound() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();

            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        @SuppressWarnings("deprecation")
        public void newNotification(String title, String message) {
            // The request code is 0 and the notification id is fixed at 1, so each new
            // notification replaces the previous one.
            notificationManager = (NotificationManager) webContext.getSystemService(NOTIFICATION_SERVICE);

            Intent mainIntent = new Intent(webContext, MainActivity.class);

            PendingIntent actionIntent = PendingIntent.getActivity(
                    webContext,
                    0,
                    mainIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            // Message is shown both as short content text and as expandable big text; tapping
            // opens MainActivity through the immutable pending intent.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(webContext)
                    .setSmallIcon(R.mipmap.ApkProtector)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);

            mBuilder.setContentIntent(actionIntent);
            Notification notification = mBuilder.build();

            notificationManager.notify(1, notification);
        }

    }

}
