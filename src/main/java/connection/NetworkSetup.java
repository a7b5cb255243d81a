/*
 * Runs only below API 22. It builds trust managers from the platform's default key store and
 * installs a TlsSocketFactory on them as the process-wide default for HttpsURLConnection.
 * Connections created before setup keep the earlier factory, so it has to be called before any
 * HTTPS connection is opened.
 */
package connection;

import android.content.Context;
import android.os.Build;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.network.TlsSocketFactory;

/**
 * Gives the app's plain HTTPS connections the TLS 1.1/1.2 socket factory that RetrofitClient gives Retrofit,
 * on the same API levels (16 to 21).
 */
public final class NetworkSetup {
    public static void setup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(trustManagers));
        } catch (Exception e) {
            // On failure, the default socket factory stays as it was.
            e.printStackTrace();
        }
    }
}
