/*
 * Sends a form-encoded POST and reports the body of a 200 answer to onSuccess, or reports any
 * error or other status to onFail, on the caller's thread. Each open connection is kept in running
 * until the request ends, so destroy can disconnect requests still under way from another thread.
 * The instance is a lazily created singleton.
 */
package com.lordarex.sdk.core.http;

import com.lordarex.sdk.core.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Posts form parameters and hands the answer to a listener. Blocking: callers run it off the UI
 * thread. The access token, where there is one, goes in the "token" header.
 */
public class HttpClient {
    private static HttpClient instance;

    /**
     * A synchronized set, because post adds and removes connections on callers' threads while
     * destroy empties it.
     */
    private final Set<HttpURLConnection> running = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Each request opens its own connection, so there is nothing to prepare. */
    public void init() {
    }

    /** Breaks off the requests under way; later requests work as before. */
    public void destroy() {
        // Iterating a synchronized set needs its own lock held, or a concurrent add could break
        // the loop.
        synchronized (running) {
            for (HttpURLConnection conn : running) {
                conn.disconnect();
            }
            running.clear();
        }
    }

    /**
     * Blocks for up to 10 s to connect and 15 s per read. A null token or an empty one sends no
     * token header.
     */
    public void post(String url, String token, Map<String, String> params, IHttpClientListener listener) {
        String response;
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order; {a: "x y", b: null} becomes "a=x+y&b=",
            // because URLEncoder writes a space as + and a null value is sent as an empty string.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Registered before the request is sent, so destroy can break it off while it waits on
            // the server.
            running.add(conn);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (token != null && token.length() > 0) {
                conn.setRequestProperty("token", token);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, redirects included, ends in onFail without reading the
            // body; the finally block still closes the connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("ESDK", "http " + conn.getResponseCode() + " from " + url);
                listener.onFail();
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response = bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("ESDK", "http post failed: " + url, e);
            listener.onFail();
            return;
        } finally {
            if (conn != null) {
                running.remove(conn);
                conn.disconnect();
            }
        }
        // Called outside the try, so an exception thrown by onSuccess reaches the caller rather
        // than also triggering onFail.
        listener.onSuccess(response);
    }
}
