/*
 * Shows the password reset web page, loaded from PrefsHelper.getVpnUrl plus
 * ForgotPasswordUrls.path, in a WebView. JavaScript alerts are accepted at once without a dialog.
 * Under the name "android" the page gets a bridge whose clickOnAndroidLogin opens SignIn.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cylenor.com.pulsajepara.R;

import app.util.PrefsHelper;
import app.web.ForgotPasswordUrls;
import app.web.WebViewConfigurator;

public class ForgotPasswordActivity extends AppCompatActivity {
    WebView webView;

    /**
     * Created on the main thread, so the runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        try {
            context = this;

            webView = findViewById(R.id.webview);

            // General settings come from the static configure call; the same class then acts as
            // the page client.
            WebViewConfigurator.configure(webView);

            webView.setWebChromeClient(new JsAlertChromeClient());

            webView.setWebViewClient(new WebViewConfigurator(this));

            // Scripts in the page reach LoginJsBridge through the name "android".
            webView.addJavascriptInterface(new LoginJsBridge(), "android");

            webView.loadUrl(PrefsHelper.getVpnUrl(context) + ForgotPasswordUrls.path);
        } catch (Exception e) {
            // If setup fails the error is only printed and the screen keeps its layout without a
            // page.
            e.printStackTrace();
        }
    }

    final class JsAlertChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view,
                                 String url,
                                 String message,
                                 final JsResult result) {
            // Confirming the alert and returning true stops WebView from showing its own dialog.
            result.confirm();
            return true;
        }
    }

    final class LoginJsBridge {
        @JavascriptInterface
        public void clickOnAndroidLogin() {
            // JavaScript interface methods are not called on the main thread, so the activity
            // start is posted to the handler.
            handler.post(new Runnable() {
                public void run() {
                    startActivity(new Intent(ForgotPasswordActivity.this, SignIn.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        }
    }
}
