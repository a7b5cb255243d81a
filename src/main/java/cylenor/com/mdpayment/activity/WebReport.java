/*
 * Shows a server-hosted report page in a WebView and signs in by POSTing stored login fields to a
 * URL built from the stored base URL, merchant id, agent id and an MD5 token. onCreate builds the
 * screen and picks a loading indicator from the "pref_webview_loader_list" preference. Only when
 * the network checker reports a connection does it post the request and install
 * ReportWebViewClient; otherwise it shows the error layout. The client and the swipe and retry
 * handlers share progressDialog, swipeRefreshLayout and loaderType, and hide whichever indicator
 * is up when a page finishes or fails. Page scripts reach WebAppBridge as "WebAppInterface" to
 * raise a notification, show a toast or stop the media player.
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
import android.os.Message;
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

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.network.NetworkChecker;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.web.WebViewConfigurator;

public class WebReport extends AppCompatActivity {
    public Context appContext;
    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once in onCreate, with "dialog" as the default. The code reacts to "pull", "dialog" and
     * "never"; any other value shows no indicator at all.
     */
    public String loaderType;

    /**
     * Created in onCreate; the client callbacks dismiss it without a null check, so they rely on
     * onCreate having reached that line.
     */
    public ProgressDialog progressDialog;

    private Activity activity;

    private AppConfig session;

    private NetworkChecker networkHelper;

    private LinearLayout errorLayout;

    private AppCompatButton retryButton;

    private Context context;

    private SharedPreferences prefs;

    /**
     * Nothing in this class assigns it, which is why stopSound checks for null first.
     */
    public MediaPlayer mediaPlayer;
    public NotificationManager notificationManager;

    /**
     * DOM storage lets page scripts keep localStorage data. The cache path is built from the
     * package name, e.g. "/data/data/<package>/cache". LOAD_DEFAULT uses cached content while
     * valid and the network otherwise.
     */
    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Looks the error views up on every call and replaces the click listener, so repeated calls do
     * not stack listeners. The WebView is hidden here and becomes visible again only in
     * onPageFinished while the swipe indicator is spinning.
     */
    private void showErrorView() {
        errorLayout = findViewById(R.id.ApkProtector_dup_0x7f09028c);
        retryButton = findViewById(R.id.ApkProtector_dup_0x7f0900be);

         /*let's toggle the visibility */
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // No URL means no page ever loaded, so there is nothing to reload; recreate reruns
                // onCreate, which repeats the POST.
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                webView.reload();
                // Spinning the swipe indicator is what lets onPageFinished make the hidden WebView
                // visible again.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Must run after setContentView, because it looks the toolbar up in the inflated layout;
     * getSupportActionBar is non-null only after setSupportActionBar. The up arrow is handled by
     * onSupportNavigateUp.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Web Report");
        toolbar.setTitleTextColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060001));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Set only on the connected path of onCreate, so when the app starts offline none of these
     * callbacks are installed.
     */
    private class ReportWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Both indicators are checked because loaderType picks only one at load time, while
            // the refresh and retry paths always use the swipe indicator.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                webView.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // The error layout replaces the WebView, and the swipe spinner is stopped so the user
            // can pull again.
            showErrorView();
            swipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // The report is posted: a reload posts its fields again.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The indicator starts before the link type is known; the branches that leave this
            // view dismiss it again.
            if (networkHelper.isConnected()) {
                if (loaderType.equals("pull")) {
                    swipeRefreshLayout.setRefreshing(true);
                } else if (loaderType.equals("dialog")) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else if (loaderType.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                }
            }


            Intent intent = null;

            // tel: and sms: links build an intent only when connected; offline they fall through
            // to the last branch, which does nothing.
            if (url != null && url.startsWith("tel:") && networkHelper.isConnected()) {

                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

            } else if (url != null && url.startsWith("sms:") && networkHelper.isConnected()) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                // Removing the prefix leaves the http or https URL that followed it. Offline, the
                // link is swallowed and nothing opens.
                String requiredLink = url.replace("file:///android_asset/[external]", "");
                if (networkHelper.isConnected()) {
                    progressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requiredLink)));

                }

                return true;
            } else {


                // Only URLs that WebViewConfigurator.isSiteUrl accepts stay in this view. Offline,
                // or with a null URL, no branch acts and the link is dropped.
                if (networkHelper.isConnected() && WebViewConfigurator.isSiteUrl(context, url)) {
                    view.loadUrl(url);
                } else if (networkHelper.isConnected() && url != null) {
                    // Outside sites open in the browser, away from the page bridge.
                    progressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    WebViewConfigurator.openInBrowser(view, url);
                }


                return true;
            }
            // Reached only from the tel: and sms: branches, where intent has been set. The page is
            // reloaded afterwards; if the reload needs a form resubmission, onFormResubmission
            // resends the post.
            startActivity(intent);
            view.reload();
            return true;


        }
    }

    /**
     * Hashes the string's bytes and returns 32 lowercase hex digits. BigInteger drops leading zero
     * digits, so the loop pads them back: a digest whose first byte is 0x0a prints 31 digits
     * starting with "a", and one "0" is added in front.
     */
    public static String md5(final String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Create MD5 Hash
        digest.update(s.getBytes(), 0, s.length());
        String hash = new BigInteger(1, digest.digest()).toString(16);
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }

    /**
     * Set in onCreate from session.getLocale() and sent as the second "password" field of the POST
     * body.
     */
    String password;

    /**
     * The toolbar's up arrow finishes this activity and returns to whatever started it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The order of steps matters: the content view comes before the view lookups, and JavaScript
     * and the bridge are set before postUrl so the first page can already call the bridge. Any
     * exception in the try block is only printed, and the activity stays up with whatever was
     * built so far.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        setContentView(R.layout.ApkProtector_dup_0x7f0c0031);

        setupToolbar();

        activity = WebReport.this;

        networkHelper = new NetworkChecker(getApplicationContext());

        try {
            context = this;

            session = AppConfig.getInstance(this);

            session.getIpAddress();
            password = session.getLocale();
            webView = findViewById(R.id.ApkProtector_dup_0x7f0904b1);
            swipeRefreshLayout = findViewById(R.id.ApkProtector_dup_0x7f0903f1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {


                    // A pull with no recorded URL recreates the activity to repeat the POST;
                    // otherwise the current page is reloaded. Offline, the error layout appears
                    // and the spinner started by the gesture is stopped.
                    if (networkHelper.isConnected()) {
                        if (webView.getUrl() == null) {
                            recreate();
                        } else {
                            webView.reload();
                        }

                    } else {


                        showErrorView();
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }

            });
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);

            WebSettings webSettings = webView.getSettings();

            configureWebView();
            webSettings.setJavaScriptEnabled(true);
            // Every page this WebView loads can call the bridge by this name. Methods marked
            // @JavascriptInterface are called on a WebView background thread, not the UI thread.
            webView.addJavascriptInterface(new WebAppBridge(appContext), "WebAppInterface");


            progressDialog = new ProgressDialog(appContext);


            progressDialog.setMessage("Mohon tunggu...");
            loaderType = prefs.getString("pref_webview_loader_list", "dialog");
            if (loaderType.equals("pull")) {
                swipeRefreshLayout.setRefreshing(true);
            } else if (loaderType.equals("dialog")) {
                progressDialog.show();
            } else if (loaderType.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);

            if (networkHelper.isConnected()) {

                // The token is the MD5 of the merchant id, the agent id and a fixed suffix joined
                // with no separator. For example, merchant "M1" and agent "A2" hash "M1A2" plus
                // the suffix. Both ids are also sent in the query so the server can recompute the
                // token.
                String md5 = md5(PrefsHelper.getMerchant(context) + PrefsHelper.getIdAgen(context) + "YOUR_TOKEN_SALT");
                // "web/index.php" is appended directly to the stored base URL: a base ending in
                // "/app/" yields "/app/web/index.php?merchant=...". The form body is encoded with
                // Uri.encode, so an "&" or "=" inside a credential cannot split a field.
                webView.postUrl(PrefsHelper.getVpnUrl(context) + "web/index.php?merchant=" + PrefsHelper.getMerchant(context) + "&idagen=" + PrefsHelper.getIdAgen(context) + "&token=" + md5,
                        ("username=" + Uri.encode(PrefsHelper.getLoginUsername(context)) + "&password=" + Uri.encode(PrefsHelper.getLoginPassword(context)) + "&password=" + Uri.encode(password)).getBytes());
                webView.setWebViewClient(new ReportWebViewClient());

            } else {

                // Offline at launch, nothing is requested and no client is installed; the retry
                // button or a pull later recreates the activity.
                progressDialog.dismiss();
                showErrorView();

                swipeRefreshLayout.setRefreshing(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public class WebAppBridge {
        Context context;

        WebAppBridge(Context context) {
            this.context = context;
        }

        /**
         * Always posts with id 1, so each call replaces the previous notification instead of
         * adding one. Tapping it opens MainActivity through an immutable PendingIntent with
         * request code 0.
         */
        @JavascriptInterface
        public void newNotification(String title, String pesan) {

            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent pi = PendingIntent.getActivity(appContext, 0, new Intent(appContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.mipmap.ApkProtector)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pesan))

                    .setContentText(pesan);
            builder.setContentIntent(pi);
            notificationManager.notify(1, builder.build());
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void stopSound() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        }
    }

    /**
     * Pausing the WebView suspends its processing, such as timers and animations, while the
     * activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();

    }

    /**
     * Also runs right after onCreate, so starting offline calls showErrorView twice; the second
     * call only resets the same views and listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (networkHelper.isConnected()) {
            webView.onResume();
        } else {


            showErrorView();

            swipeRefreshLayout.setRefreshing(false);

        }


    }


}
