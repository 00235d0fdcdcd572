/*
 * Measures play time: start stores the activity and a monotonic start mark from elapsedRealtime,
 * and stop turns the elapsed milliseconds into seconds and reports them through HttpUtil with that
 * activity. One shared instance holds this state.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.os.SystemClock;

import com.alteto.reportsdk.util.Logger;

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
        // Integer division truncates: 2500 ms gives 2.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        Logger.log(TimeManager.class, "游戏时长：" + seconds);
        HttpUtil.report(activity, TimeManager.class, "user/onlinetime", "time", seconds);
    }
}
