/*
 * Encodes the map as a form body, POSTs it to the path under SdkSettings' API URL and parses the
 * reply as one JSON object; every failure along the way ends in the single catch.
 */
package com.torrora.android.sdk.network;

import com.torrora.android.sdk.bean.SdkSettings;
import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a form to the SDK server at SdkSettings' API URL and returns its JSON answer, or null when
 * the server can't be reached or answers no JSON. Blocks, so it is called off the UI thread.
 */
public class ApiClient {

    /**
     * One shared, stateless instance; each call opens its own connection, so calls on different
     * threads share nothing.
     */
    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public JSONObject request(String path, Map<String, String> data) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Pairs are UTF-8 encoded and joined by '&' in map order, so {"a b": "x&y"}
                // becomes "a+b=x%26y" and an empty map sends an empty body; a null value makes
                // encode throw, ending in a null return.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // The path is appended as is, so it must begin with "/".
            HttpURLConnection connection = (HttpURLConnection) new URL(SdkSettings.getApiUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            // Ten seconds each to connect and to wait for data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws here for an error status such as 404 or 500, so error
            // replies also return null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            QGLog.d("QGApiClient", path + " -> " + body);
            // A body that is not one JSON object, such as an array or plain text, throws here and
            // so returns null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            QGLog.d("QGApiClient", path + " failed: " + e);
            return null;
        }
    }
}
