/*
 * Keeps one Activity in a static field and uses it, when sdkInit runs, for manifest lookups,
 * storage and the hop to the UI thread. The game and channel ids come from manifest meta-data, and
 * the request runs on HttpUtil's worker thread. The config is written to ConfigStore on that
 * thread before the listener is posted to the UI thread.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;

import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.MetaDataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for the SDK config (customer service QQ and phone, float icon URL), stores it,
 * and hands the answer to the listener on the UI thread. init must run before sdkInit.
 */
public class Initialize {

    /**
     * Set by init and read by sdkInit and its callback; it holds whichever activity was passed
     * last.
     */
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void sdkInit(final SDKListener sdkListener) {
        String gameId = MetaDataUtil.getMetaData(mActivity, "JDAppId");
        String packageId = MetaDataUtil.getMetaData(mActivity, "JDChannelId");
        try {
            // Both ids come from the JDAppId and JDChannelId meta-data entries and are URL-encoded
            // into the query.
            String url = "http://api.sdk.example/index.php?r=sdk/init&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8");
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.log(Initialize.class, "初始化：" + result);
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 stores the three values. For any other code the listener
                        // still gets the whole answer, so it can read the code and message itself.
                        if (jsonObject.getInt("code") == 1) {
                            JSONObject data = jsonObject.getJSONObject("result");
                            ConfigStore.getInstance(mActivity).put("kf", data.getString("kf"));
                            ConfigStore.getInstance(mActivity).put("kf_phone", data.getString("kf_phone"));
                            ConfigStore.getInstance(mActivity).put("home", data.getString("home"));
                        }
                        // Runs after the ConfigStore writes above have committed, so the listener
                        // can read the stored values.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdkListener.onComplete(jsonObject);
                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not JSON, or a code 1 answer that lacks one of the keys,
                        // ends here, and the listener is never called.
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
