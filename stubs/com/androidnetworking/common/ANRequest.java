// Stand-in for Fast Android Networking's request (see AndroidNetworking).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fast Android Networking's ANError reports the kind of failure through getErrorDetail and the
 * server's body through getErrorBody. This stub has neither getter and puts both into the
 * exception message instead. A failed status gives "responseFromServerError: " followed by the
 * body. A network failure gives "connectionError: " followed by the cause. A body that is not JSON
 * gives "parseError: " followed by the cause.
 */
public class ANRequest {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String method;
    private final Map<String, String> body;

    private ANRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        body = builder.body;
    }

    /** A listener may be null: the request is still sent and its answer dropped. */
    public void getAsString(StringRequestListener listener) {
        WORKERS.execute(() -> {
            try {
                String response = send();
                MAIN.post(() -> {
                    if (listener != null) listener.onResponse(response);
                });
            } catch (ANError error) {
                MAIN.post(() -> {
                    if (listener != null) listener.onError(error);
                });
            }
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (listener != null) listener.onResponse(json);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(new ANError(0, "parseError: " + e.getMessage()));
                }
            }

            @Override
            public void onError(ANError anError) {
                if (listener != null) listener.onError(anError);
            }
        });
    }

    private String send() throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (method.equals("POST")) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> field : body.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = stream == null ? "" : read(stream);
            if (code < 200 || code > 299) {
                throw new ANError(code, "responseFromServerError: " + text);
            }
            return text;
        } catch (IOException e) {
            throw new ANError(0, "connectionError: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public static class Builder {
        private final String url;
        private final String method;
        private final Map<String, String> body = new LinkedHashMap<>();

        public Builder(String url, String method) {
            this.url = url;
            this.method = method;
        }

        /** A null value leaves the field out of the form. */
        public Builder addBodyParameter(String key, String value) {
            if (value != null) body.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
