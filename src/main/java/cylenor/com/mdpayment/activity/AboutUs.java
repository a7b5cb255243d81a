/*
 * Shows a server page as the About Us screen in a WebView, posting the agent's login fields and an
 * MD5 token whenever the network is up. onCreate builds the toolbar, pull-to-refresh and the
 * loader chosen in preferences (pull spinner, dialog or none), and exposes a JsBridge to page
 * script before posting. RetryWebViewClient clears the loader when a page finishes, swaps in the
 * retry layout on errors, and sends tel:, sms:, marked external and off-site links to other apps.
 * The retry button, the refresh listener and onResume share the rule that a WebView with no URL
 * must be recreated, because reload has nothing to repeat.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.NetworkChecker;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.web.WebViewConfigurator;

import cylenor.com.pulsajepara.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import androidx.core.app.NotificationCompat;

public class AboutUs extends AppCompatActivity {
    private Context context;
    public Context appContext;
    private AppConfig session;
    private Activity activity;
    private NetworkChecker networkChecker;
    /**
     * One of "pull", "dialog" or "never", read once in onCreate; shouldOverrideUrlLoading reads it
     * on every link, so onCreate must set it before the page can navigate.
     */
    public String loaderMode;
    public MediaPlayer mediaPlayer;
    /**
     * Assigned only when page script asks for a notification.
     */
    public NotificationManager notificationManager;
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressDialog progressDialog;
    private LinearLayout errorLayout;
    private AppCompatButton retryButton;

    /**
     * Menyiapkan webview
     */
    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the app cache under the package's own cache folder; LOAD_DEFAULT then serves
        // cached content while it is valid and goes to the network otherwise.
        webView.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Tampilkan UI retry ketika load halaman error
     */
    private void showRetryView() {
        // Views are looked up on every call, and each call replaces the button's previous click
        // listener, so repeated errors never stack listeners.
        errorLayout = findViewById(R.id.errorLayout);
        retryButton = findViewById(R.id.retryButton);

        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // No URL means the first POST never started, so recreate() runs onCreate again and
                // resends it; reload() alone would load nothing.
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                webView.reload();
                // onPageFinished makes the WebView visible again only while refreshing, so this
                // flag is what brings the page back after a retry.
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About Us");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhiteText));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * implementasi javascript webview ke android interface
     */
    public class JsBridge {
        /**
         * Used only by showToast; the other bridge methods use the outer activity and appContext.
         */
        Context context;

        JsBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void newNotification(String msgtitle, String msgbody) {
            // The fixed id 1 makes each new notification replace the previous one rather than
            // stack.
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(appContext, MainActivity.class);
            // Tapping the notification opens MainActivity; request code 0 means every call reuses
            // the same pending intent slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(msgtitle)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msgbody))
                    .setContentText(msgbody);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(1, builder.build());
        }

        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void sms(String msgcontact, String msgbody) {
            Uri sms = Uri.parse("smsto:" + msgcontact);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, sms);
            // "sms_body" is the extra messaging apps read to prefill the text for the smsto:
            // recipient.
            smsIntent.putExtra("sms_body", msgbody);
            startActivity(smsIntent);
        }

        @JavascriptInterface
        public void stopSound() {
            // Does nothing unless a player exists and is currently playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        @JavascriptInterface
        public void telegram(String msgcontact, String msgbody) {
            Uri uri = Uri.parse("tg://resolve?domain=" + msgcontact);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void whatsapp(String msgcontact, String msgbody) {
            // Phone and text are joined into the query as given, so the page must pass them
            // already URL-safe.
            Uri uri = Uri.parse("whatsapp://send?phone=" + msgcontact + "&text=" + msgbody + "&source=&data=");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /* An instance of this class will be registered as a JavaScript interface */

    }

    /**
     * Filled from session.getLocale() and posted as a password form field.
     */
    String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself serves as context for the bridge, the dialog and notifications, so
        // they all die with this screen.
        appContext = this;
        // Must be set before loaderMode is read from it further down.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_about);
        setupToolbar();
        activity = this;

        getApplicationContext();
        networkChecker = new NetworkChecker(getApplicationContext());

        // Any failure during setup is only printed, which can leave the screen half built with no
        // loader or page.
        try {
            context = this;
            session = AppConfig.getInstance(this);
            session.getIpAddress();

            password = session.getLocale();
            webView = (WebView) findViewById(R.id.webView1);

            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Offline, the retry layout replaces the page and the spinner is
                            // stopped so it does not spin forever.
                            if (networkChecker.isConnected()) {
                                if (webView.getUrl() == null) {
                                    recreate();
                                } else {
                                    webView.reload();
                                }
                            } else {
                                showRetryView();
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
            );

            swipeRefresh.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            WebSettings webSettings = webView.getSettings();

            configureWebView();

            webSettings.setJavaScriptEnabled(true);
            // Page script reaches the bridge as window.WebAppInterface, e.g.
            // WebAppInterface.showToast("...").
            webView.addJavascriptInterface(new JsBridge(appContext), "WebAppInterface");

            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Mohon tunggu...");

            // Defaults to "dialog"; any value other than the three known ones shows no loader.
            loaderMode = prefs.getString("pref_webview_loader_list", "dialog");

            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                progressDialog.show();

            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
                // No Loader
            }
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);

            if (networkChecker.isConnected()) {
                // The token hashes merchant, then agent id, then a fixed suffix; with merchant
                // "M1" and agent "7" the hashed text starts "M17".
                String tokenmarket = PrefsHelper.getMerchant(context) + PrefsHelper.getIdAgen(context) + "TOKEN_SALT_PLACEHOLDER";
                String hasilmarket = computeMd5(tokenmarket);
                // Merchant, agent id and token travel in the query string, while username and
                // password go in a form body whose values are Uri.encode'd.
                webView.postUrl(PrefsHelper.getVpnUrl(context) + "web/aboutus.php?merchant=" + PrefsHelper.getMerchant(context)
                        + "&idagen=" + PrefsHelper.getIdAgen(this)
                        + "&token=" + hasilmarket, ("username=" + Uri.encode(PrefsHelper.getLoginUsername(this))
                        + "&password=" + Uri.encode(PrefsHelper.getLoginPassword(this))
                        + "&password=" + Uri.encode(password)).getBytes());
                webView.setWebViewClient(new RetryWebViewClient());
            } else {
                // Dismissing a dialog that was never shown is harmless, so this covers every
                // loader mode.
                progressDialog.dismiss();
                showRetryView();
                swipeRefresh.setRefreshing(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hashes the input's default-charset bytes with MD5 and returns them as 32 lowercase hex
     * digits.
     */
    public static String computeMd5(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Create MessageDigest object for MD5
        md.update(input.getBytes(), 0, input.length()); // Update input string in message digest
        // Converts message digest value in base 16 (hex)
        String digest = new BigInteger(1, md.digest()).toString(16);
        // Restores the dropped zeros: a digest whose first byte is 0x0a prints 31 digits starting
        // "a", and one "0" is prepended.
        while ( digest.length() < 32 ) {
            digest = "0"+digest;
        }
        return  digest;
    }

    private SharedPreferences prefs;

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's page processing while the screen is hidden.
        webView.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Offline on return, the retry layout is shown instead of resuming the WebView.
        if (networkChecker.isConnected()) {
            webView.onResume();
        } else {
            showRetryView();
            swipeRefresh.setRefreshing(false);
        }
    }

    private class RetryWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears whichever loader onCreate or a link click started, since both are checked
            // independently.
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
            // Any load error hides the page behind the retry layout and stops the spinner.
            showRetryView();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // The page is posted: a reload posts its fields again.
            resend.sendToTarget();
        }

        /**
         * Always returns true, so the WebView never navigates by itself; site pages are loaded
         * through loadUrl and everything else is handed to other apps or dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Shows the chosen loader before any navigation; onPageFinished or the external
            // branches clear it again.
            if (networkChecker.isConnected()) {
                if (loaderMode.equals("pull")) {
                    swipeRefresh.setRefreshing(true);
                } else if (loaderMode.equals("dialog")) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                } else if (loaderMode.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                    // No Loader
                }
            }

            // Check if link clicked is a phone link
            if (url != null && url.startsWith("tel:")) {
                // Offline, the tel: link is swallowed by the final return and nothing opens.
                if (networkChecker.isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    // The reload re-posts the original form, which onFormResubmission allows.
                    view.reload();
                    return true;
                }
            } else if (url != null && url.startsWith("sms:")) {
                if (networkChecker.isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                }
            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                String holdlink = url.replace("file:///android_asset/[external]", "");
                if (networkChecker.isConnected()) {
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(holdlink));
                    view.getContext().startActivity(i);
                    return true;
                }
            } else {
                if (networkChecker.isConnected()) {
                    // WebViewConfigurator.isSiteUrl decides whether the link stays in this
                    // WebView.
                    if (WebViewConfigurator.isSiteUrl(context, url)) {
                        view.loadUrl(url);
                    } else if (url != null) {
                        // Outside sites open in the browser, away from the page bridge.
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        WebViewConfigurator.openInBrowser(view, url);
                    }
                }
                return true;
            }

            return true;
        }
    }
}
