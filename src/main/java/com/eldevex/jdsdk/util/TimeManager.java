package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.os.SystemClock;

import com.alteto.reportsdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Counts play time from start; stop reports the seconds played to the back end.
 */
public class TimeManager {

    private static TimeManager instance = new TimeManager();
    private Activity activity;
    private long startTime;

    public static TimeManager getInstance() {
        return instance;
    }

    public void start(Activity activity, JSONObject loginJsonObject) {
        this.activity = activity;
        startTime = SystemClock.elapsedRealtime();
        Logger.log(TimeManager.class, "开始计时");
    }

    public void stop() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        String token = ConfigStore.getInstance(activity).getString("token");
        String gameId = MetaDataUtil.getMetaData(activity, "JDAppId");
        String packageId = MetaDataUtil.getMetaData(activity, "JDChannelId");
        Logger.log(TimeManager.class, "游戏时长：" + seconds);
        try {
            String url = "http://api.sdk.example/index.php?r=user/onlinetime&access_token=" + URLEncoder.encode(token, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8") + "&time=" + seconds;
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.log(TimeManager.class, "时长上报：" + result);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
