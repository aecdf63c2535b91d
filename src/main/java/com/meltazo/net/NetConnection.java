/*
 * Sends one HTTP request per constructor call. Constructing the object starts an AsyncTask that
 * form-encodes the key/value pairs, sends them as a GET query or a POST body, and reads the reply
 * as a string off the main thread. onPostExecute then runs on the main thread and passes the body
 * to the success callback. When the result is null, which covers any non-200 status and any
 * exception, it calls the fail callback instead. A null callback means that outcome is dropped.
 */
package com.meltazo.net;

import android.os.AsyncTask;

import com.meltazo.http.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 在后台线程发送键值对请求, 在主线程回调结果
 */
public class NetConnection {

    /**
     * @param keyValues 键值交替: "k1", v1, "k2", v2...; 值为null的键不发送
     */
    public NetConnection(final String url, final HttpMethod method, final SuccessCallback successCallback,
                         final FailCallback failCallback, final String... keyValues) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    StringBuilder query = new StringBuilder();
                    // The loop condition keeps a trailing unpaired key from being read past the
                    // array. For example, "a","1","b",null,"c" yields a=1: b is skipped and the
                    // lone c is ignored.
                    for (int i = 0; i + 1 < keyValues.length; i += 2) {
                        if (keyValues[i + 1] == null) {
                            continue;
                        }
                        if (query.length() > 0) {
                            query.append('&');
                        }
                        query.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                                .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
                    }
                    HttpURLConnection conn;
                    if (method == HttpMethod.GET) {
                        // GET appends the query with & when the URL already contains ?, and with ?
                        // otherwise.
                        conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try {
                            OutputStream out = conn.getOutputStream();
                            try {
                                out.write(query.toString().getBytes("UTF-8"));
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                            // If writing the body fails, the connection is released before the
                            // exception reaches the outer catch, which turns it into a null
                            // result.
                            conn.disconnect();
                            throw e;
                        }
                    }
                    try {
                        // Any status other than 200, including other 2xx codes, counts as failure
                        // and the body is not read.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return null;
                        }
                        InputStream in = conn.getInputStream();
                        try {
                            return HttpRequest.readFromStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } else {
                    if (failCallback != null) {
                        failCallback.onFail();
                    }
                }
            }
        }.execute();
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailCallback {
        void onFail();
    }
}
