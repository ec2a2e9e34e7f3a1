/*
 * Both public methods open their connection through open(), which sets the timeouts, and read the
 * reply with MultipartUtility.readResponse. Any IOException, a timeout included, is printed and
 * turned into "" instead of being thrown.
 */
package net.talrolor.panic.button;

import net.talrolor.panic.button.image.MultipartUtility;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls for background threads. Each returns the response body, or "" when the
 * request fails, so callers' JSON parsing reports the failure.
 */
public class RestApi {

    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Posts params as an url-encoded form; a null value is sent as "null".
     */
    public String getResponseNew(String url, HashMap<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined as key=value with &, so {name: "A B"} gives name=A+B. HashMap order
            // is not fixed, so the field order may vary between calls.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // Nothing is sent until getOutputStream, so the method and headers must be set before
            // it.
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // Closing flushes the form body before the response is read.
            out.close();
            return MultipartUtility.readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fetches url with GET.
     */
    public String getResponse(String url) {
        try {
            return MultipartUtility.readResponse(open(url));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
