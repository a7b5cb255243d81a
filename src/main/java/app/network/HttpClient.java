/*
 * Builds a URL-encoded body from the map and sends it in one fixed-length POST. It reads the
 * response as UTF-8 text, or the error body for status 400 and above. Callers get only a string:
 * the status code is not returned. A network error, a missing body or a thrown exception all come
 * back as "".
 */
package app.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form (application/x-www-form-urlencoded) and returns the response body.
 * On any failure it logs the cause and returns "", which the callers' JSON parsing then rejects.
 */
public class HttpClient {

    /**
     * Milliseconds, applied to both connect and read, so each stage can block for up to a minute.
     * Android rejects network calls on the main thread, so post has to run on a worker thread.
     */
    private static final int TIMEOUT = 60000;

    public HttpClient() {
    }

    public String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Joins the pairs as k1=v1&k2=v2, in the map's iteration order.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    form.append('=');
                    // A null value is sent as an empty string. URLEncoder writes a space as +, so
                    // {"a":"x y"} becomes a=x+y.
                    form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The fixed length must equal the number of bytes written, which is why the body is
            // encoded before the connection is opened.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            // getErrorStream can return null when there is no body, hence the check below.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with a newline and the result is trimmed, so every line
                // ending becomes a newline and the trailing one is dropped.
                result.append(line).append('\n');
            }
            reader.close();
            return result.toString().trim();
        } catch (Exception e) {
            Log.e("HttpClient", "POST " + url + " failed", e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return and the failure return.
                conn.disconnect();
            }
        }
    }

    public String request(String url, Map<String, String> params) {
        // Sends the same request as post, under another name.
        return post(url, params);
    }

    public String sendRequest(String url, Map<String, String> params) {
        return post(url, params);
    }
}
