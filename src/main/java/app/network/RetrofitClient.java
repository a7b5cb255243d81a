package app.network;

import android.os.Build;
import android.util.Log;

import d9.v_2;

import e9.a_2;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import m8.c0_2;
import m8.j0_2;
import m8.n_2;

public class RetrofitClient {

    private static v_2 retrofit = null;
    private static c0_2 okHttpClient = null;

    /**
     * Acts only on API 16 to 21 and returns the builder unchanged elsewhere. A failure is logged,
     * and the builder is returned as far as it got.
     */
    public static c0_2.a_2 enableTls12(c0_2.a_2 client){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            try {
                TrustManager[] trustManagers = createTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);

                // Without trust managers the socket factory is left alone, but the connection
                // specs below are still set.
                if (trustManagers != null) {
                    client.P(new TlsSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
                }
                n_2 cs = new n_2.a_2(n_2.g)
                        .f(j0_2.TLS_1_2)
                        .a();
                // The TLS 1.2 spec built above is listed first, ahead of the two predefined ones.
                List<n_2> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(n_2.h);
                specs.add(n_2.i);
                client.d(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }


    /**
     * Returns the shared Retrofit instance, creating it with the given base URL on first use.
     */
    public static v_2 getRetrofit(String baseUrl) {

        // The client is rebuilt on every call, but the cached instance keeps the one from the
        // first call.
        initOkHttpClient();

        // baseUrl matters only on the first call. Later calls return the cached instance whatever
        // URL is passed.
        if (retrofit == null) {
            retrofit = new v_2.b_2()
                    .b(baseUrl)
                    .f(okHttpClient)
                    .a(a_2.f())
                    .d();
        }

        return retrofit;
    }

    private static TrustManager[] createTrustManagers(){
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the platform's default trust anchors. On failure this
            // returns null, and callers then skip the custom socket factory.
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initOkHttpClient(){
        c0_2.a_2 clientBuilder = new c0_2.a_2()
                .e(true)
                .f(true)
                .O(true)
                .b(null)
                .c(60, TimeUnit.SECONDS)
                .Q(60, TimeUnit.SECONDS)
                .N(60, TimeUnit.SECONDS);
        try {
            TrustManager[] trustManagers = createTrustManagers();
            if (trustManagers != null) {
                // The cast requires the first trust manager to be an X509TrustManager.
                clientBuilder.P(new TlsSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
            }
        } catch (KeyManagementException | IllegalStateException | NoSuchAlgorithmException e) {
            // If the factory cannot be built, the client is still created without it.
            e.printStackTrace();
        }
        okHttpClient = enableTls12(clientBuilder).a();
    }

}
