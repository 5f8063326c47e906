package com.telvetra.civiccentersecurity;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * This is a helper class that provides methods for calling various
 * urls with options for additional parameters, response type, etc.
 */
public final class UrlHelper {

    /**
     * Calls a URL with the give parameters and returns the result (if any).
     * @param address The url to call.
     * @param parameters The parameters to send.
     * @param method The HTTP request method.
     * @return The text returned from the server.
     * @throws IOException
     * @throws Exception
     */
    public static String callURL(String address, List<Pair> parameters, String method) throws IOException, Exception {

        StringBuilder buffer = new StringBuilder();

        // Initialize HTTP connection for both input and output
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(true);

        // Write parameters (if any)
        if (parameters != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(getParameterQueryString(parameters));
            writer.flush();
            writer.close();
            out.close();
        }

        connection.connect();

        // Check the response code to verify success.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new Exception("HTTP Response Code is not OK.");
        }

        // Read data from the server into a string builder.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        while ((line = in.readLine()) != null) {
            buffer.append(line);
            buffer.append("\n");
        }
        in.close();
        connection.disconnect();

        return buffer.toString().trim();
    }

    /**
     * Encodes a list of parameters into a query string.
     * @param parameters The paraemters to encode.
     * @return The encoded parameters.
     * @throws UnsupportedEncodingException
     */
    private static String getParameterQueryString(List<Pair> parameters) throws UnsupportedEncodingException {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (Pair entry : parameters) {
            if (first) { first = false; } else { buffer.append("&"); }

            buffer.append(URLEncoder.encode(entry.first.toString(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.second.toString(), "UTF-8"));
        }
        return buffer.toString();
    }

    /**
     * A task that will execute in the background to make a server call and optionally
     * return the data received in a callback.
     */
    public static class UrlTask extends AsyncTask {
        private final String mUrl;
        private final List<Pair> mParameters;
        private final UrlCallback mCallback;
        private final String mRequestMethod;

        public UrlTask(String url, List<Pair> parameters, UrlCallback callback) {
            mUrl = url;
            mParameters = parameters;
            mCallback = callback;
            mRequestMethod = "POST";
        }

        public UrlTask(String url, List<Pair> parameters, UrlCallback callback, String requestMethod) {
            mUrl = url;
            mParameters = parameters;
            mCallback = callback;
            mRequestMethod = requestMethod;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                String response = callURL(mUrl, mParameters, mRequestMethod);
                if (mCallback != null) {
                    mCallback.onResponse(true, response);
                }
            } catch (Exception e) {
                if (mCallback != null) {
                    mCallback.onResponse(false, null);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Provides a callback to be executed if specified after calling a URL.
     */
    public static interface UrlCallback {
        void onResponse(boolean success, String response);
    }
}
