/*
 * Sends usage events for an app (install, startup, login, register, start of payment and payment)
 * to a reporting endpoint. init must run first: it stores the app key and package id, then a
 * background thread fetches the advertising id and hands it to adIdHandler before the launch
 * report goes out. Each event passes through send, which on API 23+ builds a payload only when
 * READ_PHONE_STATE is granted. buildEvent picks a builder by action and post URL-encodes the JSON
 * into the request URL. Amount, order number and game user id live in static fields that each
 * report method sets just before send reads them, so they are shared by all callers.
 */
package com.alteto.reportsdk.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alteto.reportsdk.util.AdvertisingIdFetcher;
import com.alteto.reportsdk.util.DeviceInfo;
import com.alteto.reportsdk.util.JsonRequester;
import com.alteto.reportsdk.util.Logger;
import com.alteto.reportsdk.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTracker {

    private static String mAmount;
    private static String mOrderNum;
    private static String mGameUserId;
    private static String appKey = "";
    private static String adId = "";
    private static String packageId;
    private static boolean mSuccess;

    /**
     * Runs on the thread whose looper created the class, so adId is written there; until message 1
     * arrives, adId stays "" and reports carry that value. The launch report is posted here after
     * message 1, so it carries the fetched id.
     */
    private static Handler adIdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adId = (String) msg.obj;
                    break;
            }
        }
    };

    /**
     * 初始化上报参数，并上报安装或启动
     */
    public static void init(final Activity activity, String appKey, String packageId) {
        // Rejects a missing key before any state is set, so a failed init leaves earlier values in
        // place.
        if (appKey == null || appKey.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }
        // The parameter shadows the field, so the class name is needed to reach the static.
        ReportTracker.appKey = appKey;
        ReportTracker.packageId = packageId;
        //获取google adid
        new Thread(new Runnable() {

            // Runs off the main thread because AdvertisingIdFetcher returns a text message instead
            // of an id when called there.
            public void run() {
                try {
                    // If getAdvertisingId throws, no message 1 is sent and adId stays "". The
                    // launch report below is still posted.
                    Message msg = adIdHandler.obtainMessage();
                    msg.obj = AdvertisingIdFetcher.getAdvertisingId(activity);
                    msg.what = 1;
                    adIdHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 取到adid（或取不到）之后再上报安装或启动，消息1已先处理
                adIdHandler.post(new Runnable() {
                    public void run() {
                        reportLaunch(activity);
                    }
                });
            }

        }).start();
        // Logs adId as it is when init returns, which the background thread may not have set yet.
        Logger.log(ReportTracker.class, "adid：" + adId);
    }

    /**
     * The stored game user id stays in the static field and is reused by later pay-type events
     * unless they set it again.
     */
    public static void reportLogin(Activity activity, String gameUserId) {
        mGameUserId = gameUserId;
        send("login", activity);
    }

    public static void reportRegister(Activity activity, String gameUserId) {
        mGameUserId = gameUserId;
        send("register", activity);
    }

    /**
     * Sends "startpay". Its payload has no pay_status, unlike the one pay sends.
     */
    public static void reportPay(Activity activity, String amount, String orderNum, String gameUserId) {
        mAmount = amount;
        mOrderNum = orderNum;
        mGameUserId = gameUserId;
        send("startpay", activity);
    }

    public static boolean pay(Activity activity, String amount, String orderNum, String gameUserId) {
        mAmount = amount;
        Logger.log(ReportTracker.class, "mAmount" + mAmount);
        mOrderNum = orderNum;
        Logger.log(ReportTracker.class, "mAmount" + mOrderNum);
        mGameUserId = gameUserId;
        Logger.log(ReportTracker.class, "mAmount" + mGameUserId);
        send("payment", activity);
        return mSuccess;
    }

    /**
     * 上报逻辑
     */
    private static boolean send(String action, Activity activity) {
        // Repeated here because the report methods can be called without init.
        if (appKey == null || appKey.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }

        JSONObject jsonData = null;
        // Runtime permissions exist only from API 23. Below that, the payload is built without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous and its result is not handled here. The current event is
            // dropped, and only a later call finds the permission granted.
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 申请READ_PHONE_STATE权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        1);
            } else {
                //有权限，构建上报数据
                jsonData = buildEvent(activity, action);
            }
        } else {
            jsonData = buildEvent(activity, action);
        }
        Logger.log(ReportTracker.class, "jsonData" + jsonData);
        //没有上报数据时不上报
        if (jsonData == null) {
            // False tells reportLaunch that nothing was sent, so the install flag stays set.
            return false;
        }
        //开始上报
        post(activity, jsonData, action);
        // True means the request was queued, not that the server accepted it.
        return true;
    }

    /**
     * 上报请求
     */
    private static void post(Activity activity, JSONObject jsonData, String action) {
        String url;
        try {
            // The whole payload travels in the params query value, URL-encoded as UTF-8. For
            // example, {"a":1} becomes %7B%22a%22%3A1%7D.
            url = "https://api.reports.example/v1.php?r=report/android&params=" + URLEncoder.encode(jsonData.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        Logger.log(ReportTracker.class, "当前的行为：" + action);
        Logger.log(ReportTracker.class, "拼接的URL：" + url);
        // The response is only logged, so a failed report is neither retried nor reported to the
        // caller.
        JsonRequester.postJson(activity, url, null, new JsonRequester.Callback<JSONObject>() {
            @Override

            public void onResult(JSONObject jsonObject) {
                Logger.log(ReportTracker.class, "请求返回的数据：" + jsonObject);
            }
        });
    }

    /**
     * 打开app
     */
    private static void reportLaunch(final Activity activity) {
        // Defaults to true, so a fresh install with no stored key reports "install".
        boolean isFirst = SharedPrefs.getBoolean(activity, "isFirst", true);
        Logger.log(ReportTracker.class, "isFirst：" + isFirst);
        if (isFirst) {
            // 安装上报发出后才记下，没有权限时下次启动再报
            if (send("install", activity)) {
                SharedPrefs.saveBoolean(activity, "isFirst", false);
            }
        } else {
            send("startup", activity);
        }
    }

    /**
     * 构建上报数据
     */
    private static JSONObject buildEvent(Activity activity, String action) {
        JSONObject jsonData;
        // Pay actions carry amount, order and user, and user actions carry only the user.
        // Everything else, such as install and startup, gets no other_params.
        if (action.equals("startpay") || action.equals("payment")) {
            jsonData = buildPayEvent(activity, action, mAmount, mOrderNum, mGameUserId);
        } else if (action.equals("login") || action.equals("register")) {
            jsonData = buildUserEvent(activity, action, mGameUserId);
        } else {
            jsonData = buildPayload(activity, action, null, appKey);
        }
        return jsonData;
    }

    /**
     * 构建支付上报数据
     */
    private static JSONObject buildPayEvent(Activity context, String action, String amount, String orderNum, String gameUserId) {
        JSONObject json = new JSONObject();
        //其他数据
        try {
            json.put("amount", amount);
            json.put("ordernum", orderNum);
            json.put("game_user_id", gameUserId);
            // Only "payment" marks pay_status, which is what separates it from "startpay" in the
            // payload.
            if (action.equals("payment")) {
                json.put("pay_status", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPayload(context, action, json, appKey);
    }

    /**
     * 构建注册,登录的上报数据
     */
    private static JSONObject buildUserEvent(Activity context, String action, String gameUserId) {
        JSONObject json = new JSONObject();
        //其他数据
        try {
            json.put("game_user_id", gameUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPayload(context, action, json, appKey);

    }

    /**
     * 构建上报的数据
     */
    private static JSONObject buildPayload(Context context, String action, JSONObject jsonObject, String appKey) {
        // Top-level keys are app_key, what, when, an optional packageId, the device context and
        // other_params.
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", appKey);
            json.put("what", action);
            json.put("when", DeviceInfo.getTimestamp());
            // The key is left out entirely when init got a null packageId.
            if (packageId != null) {
                json.put("packageId", packageId);
            }
            //context
            JSONObject contextExtra = new JSONObject();
            contextExtra.put("system", Build.VERSION.RELEASE);
            contextExtra.put("tz", DeviceInfo.getTimeZone());
            contextExtra.put("device_type", Build.MODEL);
            // Holds "" until adIdHandler has processed message 1.
            contextExtra.put("adid", adId);
            // device_id and imei both take the same getImei value.
            contextExtra.put("device_id", DeviceInfo.getImei(context));
            contextExtra.put("op", DeviceInfo.getOperatorName(context));
            contextExtra.put("resolution", DeviceInfo.getResolution(context));
            contextExtra.put("imei", DeviceInfo.getImei(context));
            contextExtra.put("imsi", DeviceInfo.getImsi(context));//有可能为空
            contextExtra.put("android_id", DeviceInfo.getAndroidId(context));
            // Always sent as an empty string.
            contextExtra.put("oa_id", "");

            json.put("context", contextExtra);

            //其他数据
            if (jsonObject != null) {
                json.put("other_params", jsonObject);
            }
            //上报的日志打印
            Log.d("lx", json.toString());
        } catch (JSONException e) {
            // A null result is treated by send as no data, so the event is not reported.
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
