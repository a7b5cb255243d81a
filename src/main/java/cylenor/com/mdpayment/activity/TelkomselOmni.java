/*
 * Hosts a WebView that loads a fixed external shop page, inside a pull-to-refresh layout, with a
 * configurable loading indicator and an offline panel that has a retry button. onCreate wires the
 * views and picks the loader from the default shared preference pref_webview_loader_list. It loads
 * the page only when NetworkChecker reports a connection and shows the offline panel otherwise.
 * onPageFinished clears every loader and reveals the WebView again. Page scripts reach JsBridge
 * under the name WebAppInterface to open messaging intents, post a notification, show a toast or
 * stop the media player.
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

import app.network.NetworkChecker;
import app.util.AppConfig;
import app.util.PrefsHelper;

import cylenor.com.pulsajepara.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TelkomselOmni extends AppCompatActivity  {
    public WebView webView;
    public ProgressDialog loadingDialog;
    /**
     * Read from the preference with "dialog" as the default. Only "pull" and "dialog" show a
     * loader, so "never" or any unknown value shows none.
     */
    public String loaderMode;
    private AppConfig session;
    public NotificationManager notificationManager;
    private Context context;
    public Context appContext;
    private NetworkChecker connectionChecker;
    private LinearLayout offlineLayout;
    private AppCompatButton retryButton;
    private Activity activity;
    private SharedPreferences preferences;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Read by JsBridge.stopSound, which does nothing while the player is null or not playing.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Turns on DOM storage and the app cache, stored under the app's private cache directory.
     * LOAD_DEFAULT lets the WebView use cached content while normal HTTP caching rules allow it.
     */
    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + this.getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Swaps the WebView for the offline panel and arms the retry button. The panel is looked up
     * again on each call, and the listener is simply replaced each time.
     */
    private void showOfflineView() {
        offlineLayout = (LinearLayout) findViewById(R.id.offlineLayout);
        retryButton = (AppCompatButton) findViewById(R.id.btn_Retry);
        offlineLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineLayout.setVisibility(View.GONE);
                // A WebView that never finished a first load has nothing to reload, so the
                // activity is recreated to run onCreate's initial load again.
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                // The refresh spinner is turned on to show the reload; onPageFinished turns it off
                // and makes the WebView visible again.
                webView.reload();
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.window_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cek Omni");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow only finishes this screen, returning to whatever started it.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.webviewclothes_layout);
        setupToolbar();
        activity = this;
        // Built with the application context so the checker does not hold on to this activity.
        connectionChecker = new NetworkChecker(getApplicationContext());
        try {
            context = this;

            session = AppConfig.getInstance(this);

            session.getIpAddress();
            session.getLocale();

            webView = (WebView) findViewById(R.id.webView1);
            swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh follows the same rule as retry: recreate when no page has ever
                    // loaded, reload otherwise, and fall back to the offline panel when there is
                    // no connection.
                    if (connectionChecker.isConnected()) {
                        if (webView.getUrl() == null) {
                            recreate();
                        } else {
                            webView.reload();
                        }
                    } else {
                        showOfflineView();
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

            WebSettings settings = webView.getSettings();
            configureWebView();
            // JavaScript must be enabled before the bridge is useful. The interface name is what
            // page scripts must use, for example WebAppInterface.showToast("hi").
            settings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsBridge(appContext), "WebAppInterface");
            // The dialog is always created, even when it is not shown, so the dismiss calls in
            // onPageFinished and in the offline branch never hit a null.
            loadingDialog = new ProgressDialog(appContext);
            loadingDialog.setMessage("Mohon tunggu...");
            loaderMode = preferences.getString("pref_webview_loader_list", "dialog");

            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                loadingDialog.show();
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);
            //To load url in web view
            if (connectionChecker.isConnected()) {

                String tokenSource = PrefsHelper.getMerchant(context) + PrefsHelper.getIdAgen(context)+"25987000";
                md5(tokenSource);
                webView.loadUrl("https://www.telkomsel.com/shops/channel/o2o?utm_source=wec&utm_medium=qr&utm_campaign=omni-outlet&payment=outlet");
                // The client is attached right after the load is queued. Its onPageFinished is the
                // one place that clears both loaders and brings the WebView back after the offline
                // panel hid it.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loadingDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // With no connection nothing is loaded, so the loaders are cleared here and the
                // offline panel takes the WebView's place.
                loadingDialog.dismiss();
                showOfflineView();
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the MD5 hash of the default-charset bytes of s as lowercase hex. BigInteger with
     * signum 1 reads the digest as a positive number, and the loop left-pads with zeros because
     * toString(16) drops leading ones. For example, a digest whose first byte is 0x0a prints 31
     * digits and gains one leading "0".
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        MessageDigest digest;
        try {
            // Create MD5 Hash
            digest = java.security.MessageDigest
                    .getInstance(MD5);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        digest.update(s.getBytes(), 0, s.length());
        String hash = new BigInteger(1, digest.digest()).toString(16);

        while (hash.length() < 32) {
            hash = "0"+hash;
        }
        return hash;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on so the WebView stops its extra processing while the activity is in
        // the background.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView only when a connection exists; otherwise it shows the offline panel
        // and stops the spinner.
        if (connectionChecker.isConnected()) {
            webView.onResume();
        } else {
            showOfflineView();
            swipeRefresh.setRefreshing(false);
        }
    }

    public class JsBridge {

        Context context;
        JsBridge(Context context ){
            this.context = context;
        }

        @JavascriptInterface
        public void sms(String nomer, String pesan) {
            // An smsto: URI with an sms_body extra opens a messaging app with the number and text
            // filled in. startActivity throws ActivityNotFoundException if no app handles it.
            Uri uri = Uri.parse("smsto:"+nomer);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", pesan  );
            startActivity(smsIntent);
        }

        @JavascriptInterface
        public void whatsapp(String nomer, String pesan) {
            String uri = "whatsapp://send?phone="+nomer+"&text="+ pesan +"&source=&data=";
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(whatsappIntent);
        }

        @JavascriptInterface
        public void telegram(String nomer, String pesan) {
            Uri uri = Uri.parse("tg://resolve?domain="+nomer);
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(telegramIntent);
        }

        @JavascriptInterface
        public void newNotification(String title, String text) {
            // The notification always uses id 1, so each call replaces the previous one instead of
            // adding another. Tapping it opens MainActivity through an immutable PendingIntent.
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(appContext, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.mipmap.ic_launcher) // Notification icon
                    .setContentTitle(title) // Notification title
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentText(text); // Notification text
            builder.setContentIntent(pendingIntent); // Notification intent

            // Build the notification
            Notification notification = builder.build();

            // Show the notification
            notificationManager.notify(1, notification);
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Uses the context given to the bridge, which is this activity.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void stopSound() {
            // The null check comes first so the isPlaying call never runs on a missing player.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }
}
