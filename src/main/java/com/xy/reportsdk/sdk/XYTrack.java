/*
 * Builds a JSON payload of event fields plus device details and sends it, URL-encoded into a query
 * parameter, to a fixed reporting endpoint through HttpUtil, one request per event. initReport
 * stores the key and package id, then a background thread fetches the advertising id and posts
 * both the id and a launch report to the same handler, so the id is stored before reportLaunch
 * reads it. The event methods write amount, order number and user id into static fields that
 * getAllData reads later, so all calls share this state until exitSDK clears it. On API 23 and up
 * nothing is sent until READ_PHONE_STATE is granted, and the host must forward the permission
 * result to onRequestPermissionsResult to send the launch report again.
 */
package com.xy.reportsdk.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alteto.reportsdk.util.AdvertisingIdFetcher;
import com.alteto.reportsdk.util.DeviceInfo;
import com.alteto.reportsdk.util.Logger;
import com.alteto.reportsdk.util.SharedPrefs;
import com.bun.miitmdid.core.JLibrary;
import com.eldevex.jdsdk.util.HttpUtil;
import com.xy.reportsdk.utils.AppIdsUpdaterImpl;
import com.xy.reportsdk.utils.MiitHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class XYTrack {

    private static final String HOST = "http://apitrack.tracker.example/v1.php?r=report/android";

    /** 注册 */
    public static final String REGISTER = "register";
    /** 登录 */
    public static final String LOGIN = "login";
    /** 启动 */
    public static final String STARTUP = "startup";
    /** 开始支付 */
    public static final String STARTPAY = "startpay";
    /** 支付成功 */
    public static final String PAYMENT = "payment";
    /** 安装 */
    public static final String INSTALL = "install";
    public static String what;
    private static String appKey = "";
    private static String mAmount;
    private static String mOrderNum;
    private static String mGameUserId;
    private static boolean hasStartPay;
    /**
     * Starts empty and is written only by the handler, so any report built before the fetch
     * finishes sends an empty adid.
     */
    private static String adid = ""; // 保存的谷歌广告Id号
    private static String oaid="";
    private static String packageId;
    /** 上报不成功时最多再请求的次数 */
    private static final int MAX_RESEND = 2;
    /**
     * One counter shared by install and payment retries, reset only by a "success" reply. With
     * MAX_RESEND 2, failures at resend 0 and 1 each resend, and the third failure stops retrying.
     */
    private static int resend;
    /**
     * Handler() binds to the Looper of the thread that initializes this class, so XYTrack must
     * first be used on a thread with a Looper. Message what 1 carries the advertising id.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adid = (String) msg.obj;
            }
        }
    };

    /**
     * Rejects a null or empty key. The packageId stored here is added to payloads only when it is
     * non-null.
     */
    public static void initReport(final Activity activity, String key, String packageId) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }
        appKey = key;
        XYTrack.packageId=packageId;
        JLibrary.InitEntry(activity);
        new MiitHelper(new AppIdsUpdaterImpl()).getDeviceIds(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = handler.obtainMessage();
                    message.obj = AdvertisingIdFetcher.getAdvertisingId(activity);
                    message.what=1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // When the fetch throws, no message 1 is sent and adid keeps its earlier
                    // value, but the launch report below is still posted.
                    e.printStackTrace();
                }
                // 取到adid（或取不到）之后再上报安装或启动，消息1已先处理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportLaunch(activity);
                    }
                });
            }
        }).start();
        // Runs without waiting for the fetch thread, so it may show the adid from before this
        // call.
        Logger.log(XYTrack.class, "adid：" + adid);
    }

    /**
     * Skips the key check, packageId and the advertising id fetch, and reports at once. A null or
     * empty key makes postSDKData throw.
     */
    public static void initReport(Activity activity, String key) {
        appKey = key;
        reportLaunch(activity);
    }


    public static void loginReport(Activity activity, String gameUserId) {
        mGameUserId = gameUserId;
        postSDKData(LOGIN, activity);
    }

    public static void registerReport(Activity activity, String gameUserId) {
        mGameUserId = gameUserId;
        postSDKData(REGISTER, activity);
    }

    public static void startpayReport(Activity activity, String amount, String orderNum, String gameUserId) {
        mAmount = amount;
        mOrderNum = orderNum;
        mGameUserId = gameUserId;
        postSDKData(STARTPAY, activity);
    }

    /**
     * Returns hasStartPay, which dealResult sets true on a successful startpay reply and false on
     * a successful payment reply.
     */
    public static boolean paymentReport(Activity activity, String amount, String orderNum, String gameUserId) {
        mAmount = amount;
        Logger.log(XYTrack.class, "mAmount" + mAmount);
        mOrderNum = orderNum;
        Logger.log(XYTrack.class, "mAmount" + mOrderNum);
        mGameUserId = gameUserId;
        Logger.log(XYTrack.class, "mAmount" + mGameUserId);
        postSDKData(PAYMENT, activity);
        return hasStartPay;
    }

    /**
     * Returns true only when a payload was built and a request sent. It returns false when the
     * permission is missing (a request with code 1 is raised instead) or when getCommonData
     * returned null, and reportLaunch relies on this result.
     */
    private static boolean postSDKData(String what, final Activity activity) {

        if (appKey == null || appKey.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }
        JSONObject allData = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //单个权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            } else {
                allData = getAllData(activity, what);
            }
        } else {
            allData = getAllData(activity, what);
        }
        Logger.log(XYTrack.class, "jsonData" + allData);
        //没有上报数据时不上报
        if (allData == null) {
            return false;
        }
        requestData(activity, allData, what); // 请求数据
        return true;
    }

    private static void requestData(final Activity activity, JSONObject allData, final String what) {
        String url;
        try {
            url = HOST + "&params=" + Uri.encode(allData.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // When building the URL fails, a null url is still handed to HttpUtil.request.
            url = null;
        }
        Logger.log(XYTrack.class, "当前的行为：" + what);
        Logger.log(XYTrack.class, "拼接的URL：" + url);
        HttpUtil.request(url, new HttpUtil.HttpCallback() {

            @Override
            public void onResponse(String result) {
                Logger.log(XYTrack.class, "请求返回的数据：" + result);
                // The reply body goes to dealResult, which may start another request for the same
                // event.
                dealResult(activity, what, result);
            }
        });
    }

    private static void dealResult(Activity activity, String what, String json) {
        try {
            Logger.log(XYTrack.class, "json" + json);
            JSONObject jsonObject = new JSONObject(json);
            String msg = jsonObject.getString("message");
            Logger.log(XYTrack.class, "msg：" + msg);
            // Short-circuiting means resend is incremented only for a failed install or payment
            // reply, never for other events.
            if (!msg.equals("success") && what.equals(INSTALL) && resend++ < MAX_RESEND) {
                // 请求不成功时 ，再次请求
                postSDKData(INSTALL, activity);
            }
            if (!msg.equals("success") && what.equals(PAYMENT) && resend++ < MAX_RESEND) {
                // 请求不成功时 ，再次请求
                postSDKData(PAYMENT, activity);
            }

            // A success for any event type resets the retry counter, including startup, login and
            // register.
            if (msg.equals("success")) {
                resend = 0;
            }
            if (msg.equals("success") && what.equals(STARTPAY)) {
                // 启动支付成功
                hasStartPay = true;
            }
            if (msg.equals("success") && what.equals(PAYMENT)) {
                // 支付成功
                hasStartPay = false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportLaunch(Activity activity) {
        // Defaults to true, so the first launch on a device with no stored flag reports an
        // install.
        boolean isFirst = SharedPrefs.getBoolean(activity, "isFirst", true);
        Logger.log(XYTrack.class, "isFirst：" + isFirst);
        // true 首次登陆 ，上传安装的信息 。
        // false 不是首次，则上传启动信息 start_up
        if (isFirst) {
            // 安装上报发出后才记下，没有权限时下次启动再报
            if (postSDKData(INSTALL, activity)) {
                SharedPrefs.saveBoolean(activity, "isFirst", false);
            }
        } else {
            postSDKData(STARTUP, activity);
        }
    }


    /**
     * Pay events add amount, order number and user id, and login and register add the user id.
     * Every other event, such as install and startup, gets only the common fields. The values come
     * from the most recent event call.
     */
    private static JSONObject getAllData(Activity activity, String what) {
        JSONObject allData;
        if (what.equals(STARTPAY) || what.equals(PAYMENT)) {
            allData = getDataPlusPay(activity, what, mAmount, mOrderNum, mGameUserId);
        } else if (what.equals(LOGIN) || what.equals(REGISTER)) {
            allData = getLoginOrRegisterData(activity, what, mGameUserId);
        } else {
            allData = getCommonData(activity, what, null, appKey);
        }
        return allData;
    }

    private static JSONObject getDataPlusPay(Activity activity, String what, String amount, String ordernum, String game_user_id) {
        JSONObject otherParams = new JSONObject();
        try {
            otherParams.put("amount", amount); // 支付金额
            otherParams.put("ordernum", ordernum);
            otherParams.put("game_user_id", game_user_id);
            // Only the payment event carries pay_status, which is how its payload differs from
            // startpay.
            if (what.equals(PAYMENT))
                otherParams.put("pay_status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonData(activity, what, otherParams, appKey);
    }

    private static JSONObject getLoginOrRegisterData(Activity activity, String what, String game_user_id) {
        JSONObject otherParams = new JSONObject();
        try {
            otherParams.put("game_user_id", game_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonData(activity, what, otherParams, appKey);
    }

    /**
     * Produces top-level app_key, what, when and an optional packageId, then a nested context
     * object of device fields, then other_params when given. Any JSONException returns null, and
     * postSDKData then sends nothing. device_id and imei are both filled from getImei.
     */
    private static JSONObject getCommonData(Context context, String what, JSONObject otherParams, String appKey) {
        JSONObject allData = new JSONObject();
        try {
            allData.put("app_key", appKey);
            allData.put("what", what);
            allData.put("when", DeviceInfo.getTimestamp());

            if (null != packageId){
                allData.put("packageId",packageId);
            }

            JSONObject context_info = new JSONObject();
            context_info.put("system", Build.VERSION.RELEASE);
            context_info.put("tz", DeviceInfo.getTimeZone());
            context_info.put("device_type", Build.MODEL);
            context_info.put("adid", adid);
            context_info.put("device_id", DeviceInfo.getImei(context));
            context_info.put("op", DeviceInfo.getOperatorName(context));
            context_info.put("resolution", DeviceInfo.getResolution(context));
            context_info.put("imei", DeviceInfo.getImei(context));
            context_info.put("imsi", DeviceInfo.getImsi(context));
            context_info.put("android_id", DeviceInfo.getAndroidId(context));
            context_info.put("oa_id", oaid);

            allData.put("context", context_info);
            if (otherParams != null) {
                allData.put("other_params", otherParams);
            }
            Log.d("lx", allData.toString());
            return allData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first result is checked, matching the single permission postSDKData requests. On a
     * grant, isFirst is set back to true, so this launch is reported as an install again.
     */
    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        // an interrupted permission request delivers an empty result array
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPrefs.saveBoolean(activity, "isFirst", true);
            reportLaunch(activity);
        } else {
            Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    public static void exitSDK() {
        // After this, any report throws IllegalArgumentException until initReport runs again.
        // adid, oaid, resend and hasStartPay keep their values.
        appKey = null;
        mAmount = null;
        mOrderNum = null;
        mGameUserId = null;
        packageId =null;
    }

    /**
     * Stored value is sent as oa_id in every later payload and stays empty until this is called.
     */
    public static void setOAID(String oaid){
        XYTrack.oaid=oaid;
    }
}
