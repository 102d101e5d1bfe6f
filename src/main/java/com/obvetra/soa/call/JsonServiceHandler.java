package com.obvetra.soa.call;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The legacy calls: a GET with a query string, or a POST of a JSON body. The reply text comes back
 * as it is, or one of the strings callers test: "-10" when the service timed out, "-11" when its
 * host is unknown and "" on any other failure.
 */
public class JsonServiceHandler {
    public static final int GET = 1;
    public static final int POST = 2;
    static final String TIMEOUT = "-10";
    static final String UNKNOWN_HOST = "-11";
    private static final int TIMEOUT_MS = 30000;

    public String makeServiceCall(String url, int method, Context context) {
        return call(url, method == GET ? null : "");
    }

    public String postResponse(String url, Map params) throws Exception {
        return call(url, new JSONObject(params).toString());
    }

    public String postResponse(String url, String body) throws Exception {
        return call(url, body);
    }

    private String call(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            return readBody(connection);
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (UnknownHostException e) {
            return UNKNOWN_HOST;
        } catch (Exception e) {
            return "";
        }
    }

    /** The reply's lines, joined without line breaks. */
    static String readBody(HttpURLConnection connection) throws IOException {
        StringBuilder reply = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                reply.append(line);
            }
        }
        return reply.toString();
    }
}
