/*
 * Opens the app's web-page screens from MainActivity's menu and checks what each WebView loads and
 * how it behaves. Member pages send the login as posted form fields, and the backend answers with
 * that member's data. Contact and news pages load fixed paths under the VPN URL, and the outside
 * shop page shows a loader until the page finishes. Pages opened offline load after a retry, and
 * outside links leave for a browser intent. PostingWebView records posted data, webView finds the
 * WebView in any screen, and open checks the JavaScript bridge before returning the loaded URL.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.AboutUs;
import cylenor.com.mdpayment.activity.KontakWebView;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.PrivacyPolicy;
import cylenor.com.mdpayment.activity.TelkomselOmni;
import cylenor.com.mdpayment.activity.WebNews;
import cylenor.com.mdpayment.activity.WebReport;
import cylenor.com.mdpayment.activity.WebReport1;
import cylenor.com.pulsajepara.R;

/**
 * Registers PostingWebView for every test in this class, so each WebView built here records its
 * posts.
 */
@Config(shadows = WebPagesJobTest.PostingWebView.class)
public class WebPagesJobTest extends MemberJobBase {

    /** Robolectric's WebView records only the URLs that it loads: this one also keeps the fields that a page posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so a test can read the last post whatever the WebView instance. Only the latest
         * post is kept, so tests reset it to null before each page.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The post body is decoded as UTF-8 text. loadUrl is then called so the posted URL is
            // also what getLastLoadedUrl reports.
            posted = new String(postData, StandardCharsets.UTF_8);
            loadUrl(url);
        }
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * has none.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        // The instanceof test in the loop condition makes a leaf that is not a ViewGroup run no
        // iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the page screen, checks that the page's script can reach its bridge, and returns the URL it loaded. */
    private String open(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component, so any screen's
        // intent can be opened the same way.
        Activity page = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The bridge registered as "WebAppInterface" must exist here, and its showToast is called
        // by reflection as a page script would. The toast text proves the call reached the screen.
        Object bridge = shadowOf(web).getJavascriptInterface("WebAppInterface");
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "dari halaman " + page.getLocalClassName());
        assertEquals("dari halaman " + page.getLocalClassName(), ShadowToast.getTextOfLatestToast());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * A plain GET, used for pages whose URL alone selects the content.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page that the stub answers to the fields posted to the URL, as the WebView posts them. */
    private static String fetch(String url, String fields) throws Exception {
        // setDoOutput turns the request into a POST. The body is written and its stream closed
        // before the response is read.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void memberPagesLoadTheStubsPagesWithTheMembersLogin() throws Exception {
        MainActivity main = main();
        String base = PrefsHelper.getVpnUrl(context);
        // Each row holds a menu entry id, the activity it opens, the path under the VPN URL, and a
        // text that proves the page answered for agen01.
        Object[][] pages = {{R.id.menu_about, AboutUs.class, "web/aboutus.php", "Anda masuk sebagai Budi Santoso (agen01), agen AG001"},
                {R.id.menu_privacy, PrivacyPolicy.class, "web/privacypolicy.php", "Data Anda: Budi Santoso, 081234567890"},
                {R.id.menu_web_report, WebReport.class, "web/index.php", "Laporan Transaksi Budi Santoso"},
                {R.id.menu_web_report1, WebReport1.class, "web/index1.php", "Mutasi Saldo Budi Santoso"}};
        for (Object[] p : pages) {
            // the login goes in the posted fields, not in the URL
            PostingWebView.posted = null;
            String url = open(menuEntry(main, (Integer) p[0], (Class<?>) p[1]));
            // Only the prefix is checked: the path, merchant, idagen AG001 and the token
            // parameter's name. The token value itself is not checked.
            assertTrue(url, url.startsWith(base + p[2] + "?merchant=" + PrefsHelper.getMerchant(context) + "&idagen=AG001&token="));
            // The posted fields must start with agen01's username and password.
            assertTrue(PostingWebView.posted, PostingWebView.posted.startsWith("username=agen01&password=rahasia1&"));
            // The same fields are posted again, so the page returned is the one the WebView would
            // get.
            assertTrue(url, fetch(url, PostingWebView.posted).contains((String) p[3]));
        }
    }

    @Test
    public void contactNewsAndOmniPagesLoadTheirLinks() throws Exception {
        MainActivity main = main();
        // MainActivity fills the link preference later, so the test waits until it is not empty
        // before opening pages that depend on it.
        waitUntil(() -> !PrefsHelper.getLink(context).isEmpty());
        String url = open(menuEntry(main, R.id.menu_kontak, KontakWebView.class));
        assertEquals(PrefsHelper.getVpnUrl(context) + "web/kontak.php", url);
        assertTrue(fetch(url).contains("WhatsApp CS: 6281200000000"));

        // WebNews takes the "id" and "title" extras, and the id ends up as the query of
        // single.php.
        url = open(new Intent(context, WebNews.class).putExtra("id", "2").putExtra("title", "Jadwal Gangguan"));
        assertEquals(PrefsHelper.getVpnUrl(context) + "news-cms/single.php?id=2", url);
        assertTrue(fetch(url).contains("Transaksi PLN tidak dapat diproses pukul 23.00-01.00."));

        // an outside shop page: checked, never fetched; its loader stops when it has loaded
        Activity omni = Robolectric.buildActivity(TelkomselOmni.class, menuEntry(main, R.id.menu_omni, TelkomselOmni.class)).setup().get();
        WebView web = webView(omni.getWindow().getDecorView());
        assertEquals("https://www.telkomsel.com/shops/channel/o2o?utm_source=wec&utm_medium=qr&utm_campaign=omni-outlet&payment=outlet",
                shadowOf(web).getLastLoadedUrl());
        // The loader dialog shows from the moment the page is loaded. Calling onPageFinished by
        // hand must close it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesOpenedOfflineLoadOnRetryAndTheirScriptsCanStopTheSound() throws Exception {
        MainActivity main = main();
        waitUntil(() -> !PrefsHelper.getLink(context).isEmpty());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after each offline build.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Intent[] screens = {menuEntry(main, R.id.menu_about, AboutUs.class), menuEntry(main, R.id.menu_privacy, PrivacyPolicy.class),
                menuEntry(main, R.id.menu_web_report, WebReport.class), menuEntry(main, R.id.menu_web_report1, WebReport1.class),
                menuEntry(main, R.id.menu_kontak, KontakWebView.class), menuEntry(main, R.id.menu_omni, TelkomselOmni.class),
                new Intent(context, WebNews.class).putExtra("id", "2").putExtra("title", "Jadwal Gangguan")};
        for (Intent screen : screens) {
            // Each screen is built offline and must show no progress dialog. The network is then
            // restored, "Coba Lagi" is clicked, and the main looper is idled so the retry runs and
            // the WebView records a URL.
            shadowOf(cm).setActiveNetworkInfo(null);
            ActivityController<? extends Activity> page = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
            String name = page.get().getLocalClassName();
            assertFalse(name, ShadowDialog.getLatestDialog().isShowing());
            shadowOf(cm).setActiveNetworkInfo(online);
            assertTrue(name, clickText(page.get().getWindow().getDecorView(), "Coba Lagi"));
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = webView(page.get().getWindow().getDecorView());
            assertTrue(name, shadowOf(web).getLastLoadedUrl() != null);
            Object bridge = shadowOf(web).getJavascriptInterface("WebAppInterface");
            // Not every screen registers the bridge, so stopSound is only called where it exists.
            if (bridge != null) {
                bridge.getClass().getMethod("stopSound").invoke(bridge);
            }
        }
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndTheAppsOwnPagesStayInside() throws Exception {
        MainActivity main = main();
        waitUntil(() -> !PrefsHelper.getLink(context).isEmpty());
        String own = PrefsHelper.getVpnUrl(context) + "web/kontak.php";
        Intent[] screens = {menuEntry(main, R.id.menu_about, AboutUs.class), menuEntry(main, R.id.menu_privacy, PrivacyPolicy.class),
                menuEntry(main, R.id.menu_web_report, WebReport.class), menuEntry(main, R.id.menu_web_report1, WebReport1.class),
                menuEntry(main, R.id.menu_kontak, KontakWebView.class),
                new Intent(context, WebNews.class).putExtra("id", "2").putExtra("title", "Jadwal Gangguan")};
        for (Intent screen : screens) {
            Activity page = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
            String name = page.getLocalClassName();
            WebView web = webView(page.getWindow().getDecorView());
            // Two forms of the same outside link: a plain https URL, and one behind an
            // android_asset file prefix with a marker. Both must end as an ACTION_VIEW intent for
            // the plain URL, with no dialog left showing.
            for (String link : new String[] {"https://www.example.com/promo", "file:///android_asset/[external]https://www.example.com/promo"}) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
                Intent browser = shadowOf(page).getNextStartedActivity();
                assertEquals(name, Intent.ACTION_VIEW, browser.getAction());
                assertEquals(name, "https://www.example.com/promo", browser.getDataString());
                assertFalse(name, ShadowDialog.getLatestDialog().isShowing());
            }
            // The app's own page is loaded inside the WebView and starts no activity.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
            assertEquals(name, own, shadowOf(web).getLastLoadedUrl());
            assertNull(name, shadowOf(page).getNextStartedActivity());
        }
    }
}
