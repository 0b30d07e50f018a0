// Stand-in for ZBLibrary's HttpManager: HttpURLConnection requests carrying the stored token, answered on the main thread.
package zuo.biao.library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.interfaces.OnHttpResponseListener;

public class HttpManager {

    public interface UploadCallback {
        void onSuccess(String imageUrl);

        void onFailure(String errorMessage);
    }

    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /** GET with params as the URL-encoded query */
    public void get(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        String query = encode(params);
        send("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, requestCode, listener);
    }

    /** POST with params as a form body */
    public void post(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        post(params, url, false, requestCode, listener);
    }

    /** POST with params as a JSON body (isJson) or a form body */
    public void post(Map<String, Object> params, String url, boolean isJson, int requestCode, OnHttpResponseListener listener) {
        String body = isJson ? JSON.toJSONString(params) : encode(params);
        send("POST", url, body.getBytes(StandardCharsets.UTF_8),
                isJson ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8", requestCode, listener);
    }

    /** Uploads the bitmap as a JPEG to host/dir/name with the signature from getOssSignature; answers the image URL. */
    public void uploadBitmapToOSS(Bitmap bitmap, Map<String, String> authorizationMap, final UploadCallback callback) {
        Map<?, ?> sign = authorizationMap; // values are read as objects: the map comes from parsed JSON
        if (bitmap == null || sign == null || sign.get("host") == null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("no image or upload signature");
                }
            });
            return;
        }
        String dir = sign.get("dir") == null ? "" : String.valueOf(sign.get("dir"));
        final String imageUrl = String.valueOf(sign.get("host")) + "/" + dir + (dir.isEmpty() || dir.endsWith("/") ? "" : "/")
                + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        final String signature = String.valueOf(sign.get("signature"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    HttpURLConnection connection = connect("PUT", imageUrl, "image/jpeg", "signature", signature, bytes);
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    error = status / 100 == 2 ? null : "upload failed: HTTP " + status;
                } catch (IOException e) {
                    error = "upload failed: " + e;
                }
                final String message = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onSuccess(imageUrl);
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }

    private void send(final String method, final String url, final byte[] body, final String contentType,
                      final int requestCode, final OnHttpResponseListener listener) {
        final String token = token();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    HttpURLConnection connection = connect(method, url, contentType, token.isEmpty() ? null : "token", token, body);
                    InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    result = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                    connection.disconnect();
                } catch (Exception e) {
                    error = e;
                }
                final String response = result;
                final Exception exception = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, response, exception);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a request to url, or to the same path and query on the origin set by -Djianfen.server when that is set,
     * with one extra header if headerName is given; writes body if given.
     */
    private static HttpURLConnection connect(String method, String url, String contentType, String headerName,
                                             String headerValue, byte[] body) throws IOException {
        String server = System.getProperty("jianfen.server", "").trim().replaceAll("/+$", "");
        String target = server.isEmpty() ? url : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", server);
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (headerName != null) {
            connection.setRequestProperty(headerName, headerValue);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    /** The token stored at sign-in (share_data / strHaveLoginToken), "" when signed out */
    private static String token() {
        Context context = BaseApplication.getInstance();
        String token = context == null ? null
                : context.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("strHaveLoginToken", "");
        return token == null ? "" : token;
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params == null ? Collections.<String, Object>emptyMap().entrySet() : params.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
