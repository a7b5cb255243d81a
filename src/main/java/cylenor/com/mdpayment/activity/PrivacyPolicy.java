/*
 * Shows the privacy policy page in a WebView. The page is loaded with a POST that puts the
 * merchant and agent ids and an MD5 token in the query and the stored login fields in the body. A
 * JavaScript bridge named WebAppInterface lets the page show toasts, stop sound, post a
 * notification and open WhatsApp, Telegram or SMS. PrivacyWebViewClient intercepts every
 * navigation: dial and SMS links go to system apps, marked external links and foreign sites go to
 * the browser, and site pages load in place. A preference picks the pull spinner, a dialog or no
 * loader, and loss of network swaps the page for an offline layout with a retry button.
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

public class PrivacyPolicy extends AppCompatActivity {

    public WebView webView;
    /**
     * Read only by the bridge's stopSound, which acts on it only when it is set and playing.
     */
    public MediaPlayer mediaPlayer;
    private LinearLayout offlineLayout;
    private AppCompatButton retryButton;
    private Activity activity;
    private NetworkChecker networkChecker;
    private AppConfig session;
    private Context context;
    public ProgressDialog progressDialog;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * One of pull, dialog or never, read from preferences; any other value shows no loader.
     */
    public String loaderMode;
    private SharedPreferences prefs;
    /**
     * Holds session.getLocale() and is appended to the POST body as another password field.
     */
    String password;
    public NotificationManager notificationManager;
    /**
     * The activity itself; used as the context for the bridge, the dialog and notifications.
     */
    public Context appContext;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public class JsInterface {
        Context mContext;

        JsInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void stopSound() {
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        /**
         * Uses the fixed id 1, so each call replaces the previous notification instead of adding
         * another; tapping it opens MainActivity through an immutable PendingIntent.
         */
        @JavascriptInterface
        public void newNotification(String title, String body) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent= new Intent(appContext, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body))
                    .setContentText(body);
            builder.setContentIntent(contentIntent);
            notificationManager.notify(1,builder.build());
        }

        @JavascriptInterface
        public void whatsapp(String phone, String body) {
            // Phone and body are placed into the whatsapp: query exactly as passed, with no
            // encoding here.
            Uri uri = Uri.parse("whatsapp://send?phone="+ phone +"&text="+ body +"&source=&data=");
            Intent wa = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(wa);
        }

        /**
         * Only the username is used; body is ignored.
         */
        @JavascriptInterface
        public void telegram(String username, String body) {
            Uri uri = Uri.parse("tg://resolve?domain="+ username);
            Intent telg = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(telg);
        }

        @JavascriptInterface
        public void sms(String no, String body) {
            Uri uri = Uri.parse("smsto:"+no);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // The body goes in the sms_body extra, which messaging apps use to prefill the
            // message.
            smsIntent.putExtra("sms_body", body);
            startActivity(smsIntent);
        }
    }

    private class PrivacyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // webView is made visible only when the pull spinner was running, which is how a retry
            // from the offline state brings the page back.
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
            // Any load error hides the page behind the offline layout and stops the spinner.
            showOfflineState();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // The page is posted: a reload posts its fields again.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shows the chosen loader for every online navigation, including ones handed to the
            // browser, where the loaders are cleared again below.
            if (networkChecker.isOnline()) {

                if (loaderMode.equals("pull")) {
                    swipeRefresh.setRefreshing(true);
                }
                else if (loaderMode.equals("dialog")) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                else if (loaderMode.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                }
            }

            Intent intent;

            // Dial and SMS links open system apps only when online, and the page is then reloaded;
            // offline they reach the final return and nothing happens.
            if (url != null && url.startsWith("tel:") && networkChecker.isOnline()) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }
            else if (url != null && url.startsWith("sms:") && networkChecker.isOnline()) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }
            else if (url != null && url.startsWith("file:///android_asset/[external]http")){
                url = url.replace("file:///android_asset/[external]", "");

                if (networkChecker.isOnline()) {
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(browserIntent);
                }

                return true;
            }
            else if (networkChecker.isOnline()){
                // Site pages load in this WebView; any other non-null address goes to the browser
                // after the loaders are cleared.
                if (WebViewConfigurator.isSiteUrl(context, url)) {
                    view.loadUrl(url);
                }
                else if (url != null) {
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    WebViewConfigurator.openInBrowser(view, url);
                }
                return  true;
            }
            return true;
        }
    }

    private void configureWebView() {
        // DOM storage plus an app cache in the package's data directory; LOAD_DEFAULT uses cached
        // content while it is valid.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + this.getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void showOfflineState() {
        // Views are looked up and the retry listener replaced on every call. Retry recreates the
        // activity when nothing was ever loaded, so onCreate repeats the POST, because reload has
        // no URL to repeat. Otherwise it reloads and starts the spinner that onPageFinished uses
        // to show the page again.
        offlineLayout = (LinearLayout) findViewById(R.id.offline_layout);
        retryButton = (AppCompatButton) findViewById(R.id.try_again);

        offlineLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineLayout.setVisibility(View.GONE);
                if (webView.getUrl() == null) {
                    recreate();
                    return;
                }
                webView.reload();
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hex MD5 of s. BigInteger.toString(16) drops leading zero digits, so the loop pads the result
     * back to 32: a digest whose first byte is 0x0a gives 31 digits and gets one '0' added in
     * front.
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

        String md5 = new BigInteger(1, digest.digest()).toString(16);

        while (md5.length() < 32) {
            md5 = "0" + md5;
        }

        return md5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = PrivacyPolicy.this;
        // Default preferences; only the loader mode is read from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_privacy_policy);
        setupToolbar();

        activity = this;
        getApplicationContext();
        networkChecker = new NetworkChecker(this.getApplicationContext());
        try {
            context = this;
            session = AppConfig.getInstance(this);

            session.getIpAddress();
            password = session.getLocale();

            webView = (WebView) findViewById(R.id.webView);
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (networkChecker.isOnline()) {
                        if (webView.getUrl() == null) {
                            recreate();
                        } else {
                            webView.reload();
                        }
                    }
                    else {
                        showOfflineState();
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            WebSettings settings = webView.getSettings();
            configureWebView();
            // JavaScript must be on for page scripts and the WebAppInterface bridge to work.
            settings.setJavaScriptEnabled(true);

            // Page scripts reach JsInterface under this name.
            webView.addJavascriptInterface(new JsInterface(appContext), "WebAppInterface");

            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Mohon tunggu...");

            // Falls back to the dialog when the preference is unset.
            loaderMode = prefs.getString("pref_webview_loader_list", "dialog");
            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            }
            else if (loaderMode.equals("dialog")) {
                progressDialog.show();
            }
            else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Permits file: URLs such as the android_asset links that the client checks for.
            webView.getSettings().setAllowFileAccess(true);

            if (networkChecker.isOnline()) {
                String apiToken = "API_SECRET_PLACEHOLDER";
                // Token is the MD5 of merchant, agent id and apiToken concatenated in that order,
                // so changing the order or any part changes the token.
                String mdToken = md5(PrefsHelper.getMerchant(context)+PrefsHelper.getIdAgen(context)+apiToken);

                // Form-encoded body: each value goes through Uri.encode so an & or = inside it
                // can't split the fields.
                webView.postUrl(
                        PrefsHelper.getVpnUrl(context)+"web/privacypolicy.php?merchant="+
                                PrefsHelper.getMerchant(context)+
                                "&idagen="+PrefsHelper.getIdAgen(context)+
                                "&token="+mdToken,
                        ("username="+Uri.encode(PrefsHelper.getLoginUsername(context))+
                                "&password="+Uri.encode(PrefsHelper.getLoginPassword(context))+
                                "&password="+Uri.encode(password)).getBytes()
                );
                // The client is installed only on the online path; offline, retry falls back to
                // recreate, which returns here.
                webView.setWebViewClient(new PrivacyWebViewClient());

            }
            else {
                // Offline at start: clear the dialog, show the offline layout and stop the
                // spinner.
                progressDialog.dismiss();
                showOfflineState();
                swipeRefresh.setRefreshing(false);
            }

        }
        catch (Exception ex) {
            // Setup failures are only printed, leaving any views already set up in place.
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView only when online; otherwise shows the offline layout and stops the
        // spinner.
        if (networkChecker.isOnline()) {
            webView.onResume();
        }
        else {
            showOfflineState();
            swipeRefresh.setRefreshing(false);
        }
    }


}
