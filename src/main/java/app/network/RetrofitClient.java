/*
 * Builds the single Retrofit instance that the app uses to talk to its server. It is backed by an
 * OkHttp client with 60-second timeouts, retries and redirects. initOkHttpClient installs
 * TlsSocketFactory over the platform's default trust managers, then enableTls12 adds TLS 1.2
 * connection specs on older devices. The client and the Retrofit instance both live in static
 * fields shared by every caller.
 */
package app.network;

import android.os.Build;
import android.util.Log;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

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

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class RetrofitClient {

    private static Retrofit retrofit = null;
    private static OkHttpClient okHttpClient = null;

    /**
     * Acts only on API 16 through 21 and returns the same builder it was given. An exception is
     * caught and logged, and any settings made before it stay in place.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            try {
                TrustManager[] trustManagers = createTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);

                if (trustManagers != null) {
                    client.sslSocketFactory(new TlsSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
                }
                // The specs are listed with TLS 1.2 only first, then COMPATIBLE_TLS, then
                // CLEARTEXT, so plain http URLs remain allowed.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }


    /**
     * Returns the shared Retrofit instance, creating it with the given base URL on first use.
     */
    public static Retrofit getRetrofit(String baseUrl) {

        // Runs on every call and replaces okHttpClient, yet an existing retrofit keeps the client
        // it was first built with.
        initOkHttpClient();

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * The same shared Retrofit instance, under the name the PIN screen calls.
     */
    public static Retrofit getClient(String baseUrl) {
        return getRetrofit(baseUrl);
    }

    private static TrustManager[] createTrustManagers(){
        try {
            // Passing a null KeyStore to init makes the factory use the system's default trusted
            // certificates; on failure null is returned and callers skip the custom socket
            // factory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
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
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        try {
            TrustManager[] trustManagers = createTrustManagers();
            if (trustManagers != null) {
                // OkHttp takes the trust manager together with the socket factory, so the first
                // entry is cast to X509TrustManager and passed with it.
                clientBuilder.sslSocketFactory(new TlsSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
            }
        } catch (KeyManagementException | IllegalStateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This runs after the socket factory above, so on API 16 to 21 enableTls12 sets it again
        // with a freshly built TlsSocketFactory.
        okHttpClient = enableTls12(clientBuilder).build();
    }

}
