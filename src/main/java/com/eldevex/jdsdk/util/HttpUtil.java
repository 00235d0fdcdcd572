package com.eldevex.jdsdk.util;

import com.alteto.reportsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * GET on a new thread; the body (UTF-8) reaches the callback on that thread. On failure it
     * only logs.
     */
    public static void request(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    result = out.toString("UTF-8");
                } catch (Exception e) {
                    Logger.log(HttpUtil.class, "请求失败：" + url + " " + e);
                    return;
                }
                callback.onResponse(result);
            }
        }).start();
    }

    public interface HttpCallback {
        void onResponse(String result);
    }
}
