package com.galderex.hide.webConnection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the requests of WebConnectionHandler with HttpURLConnection on a background thread and
 * hands the response body back on the main thread (null when the request fails).
 * <p>
 * The system property "hide.server" (e.g. "http://127.0.0.1:8080"), when set, replaces scheme,
 * host and port of every request URL, so the app can talk to a local stand-in server.
 */
public class ApiClient {

    public static final String SERVER_PROPERTY = "hide.server";

    private static final int TIMEOUT_MILLIS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void jsonGetRequest(Context context, String url, WebConnectionHandler.ApiCallbackResponse apiCallbackResponse) {
        request("GET", url, null, apiCallbackResponse);
    }

    public void jsonRequest(Context context, String url, String json, WebConnectionHandler.ApiCallbackResponse apiCallbackResponse) {
        request("POST", url, json, apiCallbackResponse);
    }

    public void jsonDeleteRequest(Context context, String url, WebConnectionHandler.ApiCallbackResponse apiCallbackResponse) {
        request("DELETE", url, null, apiCallbackResponse);
    }

    public void chatMessageNotification(Context context, String url, String json, WebConnectionHandler.ApiCallbackResponse apiCallbackResponse) {
        request("POST", url, json, apiCallbackResponse);
    }

    private void request(final String method, final String url, final String json,
                         final WebConnectionHandler.ApiCallbackResponse apiCallbackResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = execute(method, url, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        apiCallbackResponse.apiResponse(response);
                    }
                });
            }
        }).start();
    }

    private String execute(String method, String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            if (json != null) {
                byte[] body = json.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            inputStream.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Puts the scheme, host and port of the "hide.server" property in front of the path and query
     * of the url; returns the url unchanged when the property is not set.
     */
    static String serverUrl(String url) throws java.net.MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + new URL(url).getFile();
    }
}
