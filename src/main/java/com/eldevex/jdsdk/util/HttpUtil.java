/*
 * Wraps HttpURLConnection GETs. request starts one thread per call and hands the body to a
 * callback. report builds a query from the token, the manifest ids and the caller's pairs, then
 * passes it to request. Callbacks run on the worker thread, so callers must move UI work to the UI
 * thread themselves.
 */
package com.eldevex.jdsdk.util;

import android.content.Context;

import com.alteto.reportsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * GET on a new thread; the body (UTF-8) reaches the callback on that thread. On failure it
     * only logs.
     */
    public static void request(final String url, final HttpCallback callback) {
        // Each call gets a new thread with no pool or queue, so requests run in parallel and
        // answers can come back in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // A 4xx or 5xx status makes getInputStream throw, so such answers are logged
                    // and dropped just like network errors.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reads into memory in 1 KB chunks until the end of the stream. For example, a
                    // 2500-byte body takes three reads of 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    result = out.toString("UTF-8");
                } catch (Exception e) {
                    Logger.log(HttpUtil.class, "请求失败：" + url + " " + e);
                    // Returning here means the callback hears only successful requests.
                    return;
                }
                // Called outside the try, so an exception thrown by the callback is not logged as
                // a request failure.
                callback.onResponse(result);
            }
        }).start();
    }

    /**
     * Sends name/value pairs to the back end's route with the login token, game_id and package_id;
     * the answer is logged under the caller's class.
     */
    public static void report(Context context, final Class cls, String route, Object... fields) {
        String token = ConfigStore.getInstance(context).getString("token");
        String gameId = MetaDataUtil.getMetaData(context, "JDAppId");
        String packageId = MetaDataUtil.getMetaData(context, "JDChannelId");
        try {
            StringBuilder url = new StringBuilder("http://api.sdk.example/index.php?r=" + route + "&access_token=" + URLEncoder.encode(token, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8"));
            // Pairs are read two at a time: fields[i] is the name, used as is, and fields[i+1] is
            // the value, turned to text and encoded. For example, ("roleLevel", 5) adds
            // &roleLevel=5.
            for (int i = 0; i < fields.length; i += 2) {
                url.append("&").append(fields[i]).append("=").append(URLEncoder.encode(String.valueOf(fields[i + 1]), "utf-8"));
            }
            request(url.toString(), new HttpCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.log(cls, "上报结果：" + result);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public interface HttpCallback {
        void onResponse(String result);
    }
}
