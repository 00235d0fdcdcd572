/*
 * Static entry point that a game calls to start the SDK, log players in and out, place orders, and
 * forward role and lifecycle events to analytics. init must run first: it stores the Activity in
 * mActivity, which most later methods use for context, preferences, toasts and dialogs, and it
 * starts the analytics trackers named in manifest metadata. Login runs the server's login JSON
 * through registration or login reports and the play timer before handing it to the game's
 * listener. order validates its arguments, checks network and LoginDialog.isLogin, and asks the
 * server to create an order, then opens WebViewDialog; the PayListener result from that dialog
 * drives the purchase reports and the game's callback. Role reports are sent only while
 * LoginDialog.isLogin is true, and Stop and Resume pause and restart the timer through flag and
 * loginJson.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.alteto.reportsdk.report.ReportTracker;
import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.Initialize;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.eldevex.jdsdk.app.JDApplication;
import com.eldevex.jdsdk.api.LoginApi;
import com.eldevex.jdsdk.login.LoginService;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.MetaDataUtil;
import com.eldevex.jdsdk.util.NetworkUtil;
import com.eldevex.jdsdk.util.ResultHandler;
import com.eldevex.jdsdk.util.TimeManager;
import com.eldevex.jdsdk.util.ToastUtil;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.listener.PayListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.report.ChangePlayerName;
import com.eldevex.jdsdk.report.CreateRole;
import com.eldevex.jdsdk.report.LoginReport;
import com.eldevex.jdsdk.report.UpGradeReport;
import com.eldevex.jdsdk.widget.FloatState;
import com.reyun.tracking.sdk.Tracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSDK {
    //上报所需要的参数
    private static String gameUserId;

    /**
     * Receives the server-side order number and session from request, on the UI thread, once the
     * create call returns code 1; openPay uses them to open the payment page.
     */
    public interface OrderCallback {
        void onOrderCreated(String orderNumber, String session);
    }

    private static String version;
    /**
     * Selects the SubmitData branch. init sets it to 0 and nothing else in this class assigns it,
     * so after init both SubmitData overloads take case 0.
     */
    private static int type;
    public static Activity mActivity;//通过调用SDK提供的init方法传递过来的Acitivity
    /**
     * Set by Stop while logged in, so Resume restarts the timer only after a Stop has happened;
     * nothing here resets it, so every later Resume while logged in restarts the timer.
     */
    private static boolean flag = false;
    /**
     * Last login response, kept so Resume can restart the timer with it; null before the first
     * login callback.
     */
    private static JSONObject loginJson;

    public static void init(Activity activity, final SDKListener sdkListener) {
        version = "3.0.0";
        Logger.log(JDSDK.class, "JD_Version：" + version);
        type = 0;
        // Stored before the report and Initialize calls because those and most later methods
        // dereference mActivity; any of them called before init would find it null.
        JDSDK.mActivity = activity;
        //先执行统计功能
        initReport(activity);
        //init SDK
        Initialize.init(activity);
        Initialize.sdkInit(sdkListener);

    }


    /**
     * 登录
     */
    public static void Login(final SDKListener listener) {
        // Inside the callback, reports run first, then the timer, then the game's listener. A
        // JSONException in either step skips the rest, and the game's listener still gets the
        // login result.
        LoginService.login(mActivity, new LoginListener() {
            @Override
            public void onLogin(JSONObject loginJsonObject) {
                // Saved before the reports so that Resume can still restart the timer even if
                // reporting throws below.
                JDSDK.loginJson = loginJsonObject;
                Logger.log(JDSDK.class, "登录回调" + loginJsonObject.toString());
                try {
                    //上报数据
                    JDSDK.loginAndRegReport(loginJsonObject);
                    //开始计时
                    JDSDK.startTime(loginJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //返回给接入方
                listener.onComplete(loginJsonObject);
            }
        });
    }

    /**
     * Clears the shared login flag first, so the JSON given to the listener always carries isLogin
     * false, and orders and role reports are refused until the next login. Removing methodType
     * drops the stored floating-button state, as ChangeAccount also does.
     */
    public static void LogoutListener(SDKListener sdkListener) {
        LoginDialog.isLogin = false;
        JSONObject logoutJson = new JSONObject();
        try {
            logoutJson.put("message", "logout");
            logoutJson.put("isLogin", LoginDialog.isLogin);
            FloatState.hide(mActivity);
            ConfigStore.getInstance(mActivity).remove("methodType");
            sdkListener.onComplete(logoutJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same state reset as LogoutListener, but here the listener is called before the floating
     * button is hidden and methodType removed, and the message is success rather than logout.
     */
    public static void ChangeAccount(SDKListener sdkListener) {
        LoginDialog.isLogin = false;
        JSONObject changeJson = new JSONObject();
        try {
            changeJson.put("message", "success");
            changeJson.put("isLogin", LoginDialog.isLogin);
            sdkListener.onComplete(changeJson);
            FloatState.hide(mActivity);
            //切换账号就是删除 浮标的type状态
            ConfigStore.getInstance(mActivity).remove("methodType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 充值
     */
    public static void order(double amount, String payName, String payDesc, String orderNumber, String notifyUrl, String areaID, String uid, String exInfo, final SDKListener callback) {
        // When validation fails, nothing further happens: orderIsEmpty logs the first bad argument
        // and the callback is never called. exInfo is not checked here; openPay turns null into an
        // empty string.
        if (!orderIsEmpty(amount, payName, payDesc, orderNumber, notifyUrl, areaID, uid)) {
            openPay(areaID, amount, orderNumber, uid, payDesc, payName, notifyUrl, exInfo, new PayListener() {
                        @Override
                        public void onPayResult(JSONObject jsonObject) {
                            // The code in WebViewDialog's result picks the branch. Code 1 sends
                            // the purchase reports first, while 0 and any other value skip them;
                            // each branch adds the requested amount to the JSON before calling the
                            // game's callback.
                            Logger.log(JDSDK.class, "支付完成回调：" + jsonObject.toString());

                            try {
                                // getInt throws when code is missing or not numeric, and the catch
                                // below then skips the game's callback entirely.
                                int resultCode = jsonObject.getInt("code");
                                if (resultCode == 1) {
                                    // paymentReport reads result.order_no. If that is missing, it
                                    // throws, so neither the GameReportHelper purchase event nor
                                    // the callback runs.
                                    JDSDK.paymentReport(amount,jsonObject);
                                    // The (int) cast truncates toward zero, so an amount of 6.5 is
                                    // reported here as 6, while paymentReport passes the full
                                    // value.
                                    GameReportHelper.onEventPurchase("元宝", payName, payDesc  , 1,"wechat", "¥",true, (int)amount);
                                    jsonObject.put("amount", amount);
                                    callback.onComplete(jsonObject);
                                    Logger.log(JDSDK.class, "支付成功");
                                } else if (resultCode == 0) {
                                    jsonObject.put("amount", amount);
                                    callback.onComplete(jsonObject);
                                    Logger.log(JDSDK.class, "取消支付");
                                } else {
                                    jsonObject.put("amount", amount);
                                    callback.onComplete(jsonObject);
                                    Logger.log(JDSDK.class, "支付失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
            );
        }
    }


    /**
     * Returns true, meaning invalid, at the first failing check in argument order, and logs only
     * that one. For example, amount 6 with an empty payDesc logs the description error and returns
     * true without looking at the rest. TextUtils.isEmpty treats null and the empty string alike.
     */
    private static boolean orderIsEmpty(double amount, String payName, String payDesc, String orderNumber, String notifyUrl,
                                        String areaID, String uid) {
        if (amount == 0) {
            Log.e("JDSDK", "orderError: amount=0");
        } else if (TextUtils.isEmpty(payName)) {
            Log.e("JDSDK", "orderError: name为空");
        } else if (TextUtils.isEmpty(payDesc)) {
            Log.e("JDSDK", "orderError: description为空");
        } else if (TextUtils.isEmpty(orderNumber)) {
            Log.e("JDSDK", "orderError: code为空");
        } else if (TextUtils.isEmpty(notifyUrl)) {
            Log.e("JDSDK", "orderError: notifyUrl为空");
        } else if (TextUtils.isEmpty(areaID)) {
            Log.e("JDSDK", "orderError: server为空");
        } else if (TextUtils.isEmpty(uid)) {
            Log.e("JDSDK", "orderError: player为空");
        } else {
            return false;
        }
        return true;
    }


    /**
     * The listener goes into the static WebViewDialog.sdkListener. That is one slot shared by
     * every order, and it is set before the network and login checks, replacing any earlier
     * listener. With no network or no login, only a toast is shown and the listener is never
     * called.
     */
    private static void openPay(String areaID, final double amount, String orderNumber, String uid, final String payDesc, final String payName, String notifyUrl, String exInfo, PayListener callback) {
        WebViewDialog.sdkListener = callback;
        // request URL-encodes exInfo, and URLEncoder.encode throws NullPointerException on null,
        // so null is swapped for an empty string first.
        if (exInfo == null) {
            exInfo = "";
        }
        if (NetworkUtil.isNetworkAvailable(mActivity.getApplicationContext())) {
            if (LoginDialog.isLogin) {
                request(areaID, amount, orderNumber, uid, payDesc, payName, notifyUrl, exInfo, new OrderCallback() {
                    @Override
                    public void onOrderCreated(String orderNo, String session) {
                        // The server's order number, not the game's orderNumber, goes to the
                        // start-of-purchase reports and to the payment page.
                        startReport(amount, orderNo);
                        //开启统计 头条充值统计
                        GameReportHelper.onEventCheckOut("元宝", payName, payDesc, 0, true, "wechat", "¥", true, (int)amount);
                        Intent intent = new Intent(mActivity.getApplicationContext(), WebViewDialog.class);
                        intent.putExtra("order", orderNo);
                        intent.putExtra("session", session);
                        // The application context is not an Activity, so starting an activity from
                        // it requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.getApplicationContext().startActivity(intent);
                    }
                });
            } else {
                ToastUtil.showShort(mActivity.getApplicationContext(), "请先登录");
            }
        } else {
            ToastUtil.showShort(mActivity.getApplicationContext(), "没有网络");
        }
    }

    /**
     * Builds the order-create GET URL from the arguments plus the stored token and the JDAppId and
     * JDChannelId metadata. Each value is URL-encoded as UTF-8. It then shows a progress dialog
     * and sends the URL with HttpUtil, and the response code decides what follows.
     */
    private static void request(String areaID, final double amount, String orderNumber, String uid, final String payDesc, final String payName, String notifyUrl, String exInfo, OrderCallback orderCallback) {
        String token = ConfigStore.getInstance(mActivity).getString("token");
        String appId = MetaDataUtil.getMetaData(mActivity, "JDAppId");
        String channelId = MetaDataUtil.getMetaData(mActivity, "JDChannelId");
        // Only whether a token exists is logged, as *** or an empty string.
        Logger.log(WebViewDialog.class, "access_token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        try {
            // URLEncoder.encode throws NullPointerException on null, so a missing token or
            // metadata value ends the call here with no request sent. amount goes through
            // String.valueOf, so 6 becomes 6.0 in the query.
            String url = "https://api.gamesdk.example/index.php?r=order/orderCreate&Server=" + URLEncoder.encode(areaID, "utf-8") + "&Amount=" + URLEncoder.encode(String.valueOf(amount), "utf-8") + "&Code=" + URLEncoder.encode(orderNumber, "utf-8") + "&Player=" + URLEncoder.encode(uid, "utf-8") + "&Description=" + URLEncoder.encode(payDesc, "utf-8") + "&NotifyUrl=" + URLEncoder.encode(notifyUrl, "utf-8") + "&Name=" + URLEncoder.encode(payName, "utf-8") + "&access_token=" + URLEncoder.encode(token, "utf-8") + "&game_id=" + URLEncoder.encode(appId, "utf-8") + "&package_id=" + URLEncoder.encode(channelId, "utf-8") + "&EXT=" + URLEncoder.encode(exInfo, "utf-8");
            // The dialog's 30000 ms timeout only shows a toast. The code branches below either
            // dismiss it or pass it to ResultHandler.
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(mActivity, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog progressDialog) {
                    ToastUtil.showShort(mActivity, "连接超时,请检查下网络!");
                }
            });
            // 日志中隐藏 access_token
            Logger.log(WebViewDialog.class, "requestUrl：" + url.replace("&access_token=" + URLEncoder.encode(token, "utf-8"), "&access_token=***"));
            //创建订单
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(final String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Logger.log(WebViewDialog.class, "startUpJsonObject：" + jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // Code 1 moves to the UI thread before reading result.order_no and
                            // session and calling orderCallback. The dialog is dismissed only
                            // after the callback returns, and a missing field skips both.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String order_no = jsonObject.getJSONObject("result").getString("order_no");
                                        String session = jsonObject.getJSONObject("result").getString("session");
                                        orderCallback.onOrderCreated(order_no, session);
                                        progressDialog.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (code == 7000001) {
                            Intent certificationIntent = new Intent(mActivity, CertificationActivity.class);
                            certificationIntent.putExtra("isDisplay", 2);
                            mActivity.startActivity(certificationIntent);
                            progressDialog.dismiss();
                        } else if (code == 7000002) {
                            Intent tipsIntent = new Intent(mActivity, TipsActivity.class);
                            tipsIntent.putExtra("isDisplay", false);
                            mActivity.startActivity(tipsIntent);
                            progressDialog.dismiss();
                        } else {
                            // Any other code is passed, together with the dialog, to
                            // ResultHandler.
                            ResultHandler.handleResult(progressDialog, mActivity, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs and reports nothing. Cases 1 and 2 build a message from the role fields, with case
     * 2 putting areaBalance after a chapter label. Case 0 and the default log a fixed note and
     * leave message null for the final log call.
     */
    public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId, String zoneName, String areaBalance) {
        String message = null;
        switch (type) {
            case 0:
                Logger.log(JDSDK.class, "经典没有扩展数据接口");

                break;
            case 1:

                message = "CP传递过来的数据 -- " + "roleId：" + roleId + "," + "roleName:" + roleName + "," + "roleLevel:" + roleLevel + "," + "roleCtime:" + roleCtime + "," + "zoneId:" + zoneId + "," + "zoneName:" + zoneName;

                break;
            case 2:

                message = "CP传递过来的数据 -- " + "roleId：" + roleId + "," + "roleName:" + roleName + "," + "roleLevel:" + roleLevel + "," + "zoneId:" + zoneId + "," + "zoneName:" + zoneName + "," + "chapter" + areaBalance;

                break;
            default:
                Logger.log(JDSDK.class, "后续再添加");


        }
        Logger.log(JDSDK.class, message);


    }

    /**
     * Same as the overload above without areaBalance, except that case 2 here builds no message.
     */
    public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId, String zoneName) {
        String message = null;

        switch (type) {
            case 0:
                Logger.log(JDSDK.class, "经典没有扩展数据接口");

                break;
            case 1:
                message = "CP传递过来的数据 -- " + "roleId：" + roleId + "," + "roleName:" + roleName + "," + "roleLevel:" + roleLevel + "," + "roleCtime:" + roleCtime + "," + "zoneId:" + zoneId + "," + "zoneName:" + zoneName;

                break;
            case 2:

                break;
            default:
                Logger.log(JDSDK.class, "后续再添加");
                break;
        }
        Logger.log(JDSDK.class, message);


    }

    /**
     * The listener sees the exit JSON before Tracking.exitSdk runs in exitRelease; bounced is
     * stored as the string true, not a boolean.
     */
    public static void exit(SDKListener sdkListener) {

        JSONObject exitJson = new JSONObject();
        try {
            exitJson.put("message", "exit");
            exitJson.put("bounced", "true");
            sdkListener.onComplete(exitJson);
            //关闭统计退出
            exitRelease(exitJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four role reports share one gate: while LoginDialog.isLogin is false they only show a
     * login toast and send nothing.
     */
    public static void CreateRoleReport(String roleId, String serverId, String chapter, String playerName) {
        Log.i("JDSDK", "创建角色统计");
        if (LoginDialog.isLogin) {
            Log.i("JDSDK", "创建角色统计开始");
            CreateRole.report(mActivity, roleId, serverId, chapter, playerName);
            Log.i("JDSDK", "创建角色统计结束");
        } else {
            ToastUtil.showShort(mActivity.getApplicationContext(), "请先登录！");
        }
    }


    /**
     * Passes all nine role fields unchanged, with mActivity, to LoginReport.report.
     */
    public static void LoginReport(String roleId, String serverId, String chapter, int roleLevel, String playerName, int areaBalance, long roleCtime, long groupID, int isVip) {
        if (LoginDialog.isLogin) {
            LoginReport.report(mActivity, roleId, serverId, chapter, roleLevel, playerName, areaBalance, roleCtime, groupID, isVip);
        } else {
            ToastUtil.showShort(mActivity.getApplicationContext(), "请先登录！");
        }
    }

    /**
     * Same login gate as CreateRoleReport; only the role id, server id and chapter are sent.
     */
    public static void UpGradeReport(String roleId, String serverId, String chapter) {
        if (LoginDialog.isLogin) {
            UpGradeReport.report(mActivity, roleId, serverId, chapter);
        } else {
            ToastUtil.showShort(mActivity.getApplicationContext(), "请先登录！");
        }
    }

    /**
     * Same login gate; the report carries the role id, server id and chapter but no new name.
     */
    public static void ChangePlayerName(String roleId, String serverId, String chapter) {

        if (LoginDialog.isLogin) {
            ChangePlayerName.report(mActivity, roleId, serverId, chapter);
        } else {
            ToastUtil.showShort(mActivity.getApplicationContext(), "请先登录！");
        }


    }

    public static void Restart() {
        Logger.log(JDSDK.class, "Restart");
    }

    public static void Pause() {
        Logger.log(JDSDK.class, "Pause");
    }

    /**
     * Restarts the timer only if Stop ran earlier while logged in and the player is still logged
     * in. It reuses the saved login JSON, and startTime starts nothing unless that JSON has code
     * 1.
     */
    public static void Resume() {
        if (flag) {
            if (LoginDialog.isLogin) {
                try {
                    //开始计时
                    startTime(loginJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.log(JDSDK.class, "Resume");
    }

    public static void Destroy() {
        Logger.log(JDSDK.class, "Destroy");
    }

    /**
     * Does nothing while logged out. Otherwise it marks flag for Resume and stops the shared
     * TimeManager.
     */
    public static void Stop() {
        if (LoginDialog.isLogin) {
            flag = true;
            //关闭计时
            TimeManager.getInstance().stop();
            Logger.log(JDSDK.class, "Stop");
        }
    }

    public static void Start() {
        Logger.log(JDSDK.class, "Start");
    }

    // 新Intent事件的处理。
    public static void NewInstance(Intent intent) {
        Logger.log(JDSDK.class, "Start");
    }

    // 处理onActivityResult回调
    public static void ActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Reads four metadata keys, and JDChannelId is the channel for all three trackers.
     * ReportTracker and Tracking both start only when ReportAppKey is non-empty, even though
     * Tracking uses RYAppkey. AppLog starts only when ToutiaoAppId is non-empty.
     */
    private static void initReport(Activity activity) {
        String ryAppKey = MetaDataUtil.getMetaData(activity, "RYAppkey");
        String reportAppKey = MetaDataUtil.getMetaData(activity, "ReportAppKey");
        String channelId = MetaDataUtil.getMetaData(activity, "JDChannelId");

        String toutiaoAppId = MetaDataUtil.getMetaData(activity, "ToutiaoAppId");
        if (reportAppKey != null && !reportAppKey.equals("")) {
            Logger.log(JDSDK.class, "经典统计初始化开始");
            //初始化上报
            ReportTracker.init(activity, reportAppKey, channelId);
            Logger.log(JDSDK.class, "经典统计初始化结束");
            //进行接口初始化
            Logger.log(JDSDK.class, "热云初始化开始");
            // Tracking and AppLog get the JDApplication context rather than the Activity that
            // ReportTracker receives.
            Tracking.initWithKeyAndChannelId(JDApplication.getContext(), ryAppKey, channelId);
            Tracking.setDebugMode(true);

            Logger.log(JDSDK.class, "热云初始化结束");
        }

        if (!TextUtils.isEmpty(toutiaoAppId)) {
            Logger.log(JDSDK.class, "头条初始化结束");
            InitConfig config = new InitConfig(toutiaoAppId, channelId);
            config.setUriConfig(0);
            AppLog.setEnableLog(true);
            config.setEnablePlay(true);
            //启动
            AppLog.init(JDApplication.getContext(), config);
            Logger.log(JDSDK.class, "头条初始化结束");
        }
    }


    /**
     * Reads result.gameuserid before any other check, so a response without a result object or
     * without that field throws. That also skips startTime in Login. Nothing is sent once
     * LoginApi.isReported is true, when code is not 1, or when result has no is_new.
     */
    private static void loginAndRegReport(JSONObject loginJsonObject) throws JSONException {
        JSONObject result = loginJsonObject.getJSONObject("result");
        gameUserId = result.getString("gameuserid");
        Logger.log(JDSDK.class, "注册是否已经上报：" + LoginApi.isReported);
        if (LoginApi.isReported) {
            Logger.log(JDSDK.class, "注册已经上报：" + LoginApi.isReported);
        } else {
            if (loginJsonObject.getInt("code") == 1) {
                if (result.has("is_new")) {
                    Logger.log(JDSDK.class, "isNew:" + result.getString("is_new"));
                    // getInt accepts a number or a numeric string, so is_new sent as 1 or "1" both
                    // compare equal below.
                    Logger.log(JDSDK.class, "isNew:" + result.getInt("is_new"));
                    // Registration events go out only when is_new is 1 and LoginDialog.isRegist is
                    // true. Any other is_new value, or isRegist false, sends login events instead.
                    // Both branches save gameUserId to ConfigStore.
                    if (1 == result.getInt("is_new") && LoginDialog.isRegist) {
                        Logger.log(JDSDK.class, "是用户名注册用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
                        Logger.log(JDSDK.class, "是用户名注册用户，gameUserId是 ： " + gameUserId);
                        //注册用户上报注册

                        //热云  注册上报
                        Logger.log(JDSDK.class, "热云上报注册开始");
                        //调用注册接口，传入玩家的帐号ID
                        Tracking.setRegisterWithAccountID(gameUserId);
                        Logger.log(JDSDK.class, "热云上报注册结束");

                        //经典统计注册
                        Logger.log(JDSDK.class, "经典统计上报注册开始");
                        ReportTracker.reportRegister(mActivity, gameUserId);
                        Logger.log(JDSDK.class, "经典统计上报注册结束");


                        //开启统计头条
                        Logger.log(JDSDK.class, "头条统计上报注册开始");
                        GameReportHelper.onEventRegister("wechat", true);
                        Logger.log(JDSDK.class, "头条统计上报注册结束");
                        ConfigStore.getInstance(mActivity).put("gameUserId", gameUserId);
                    } else {
                        Logger.log(JDSDK.class, "是登录用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
                        Logger.log(JDSDK.class, "是登录用户");

                        //普通用户登录

                        //热云  登录上报
                        Logger.log(JDSDK.class, "热云上报登录开始");
                        Tracking.setLoginSuccessBusiness(gameUserId);
                        Logger.log(JDSDK.class, "热云上报登录结束");

                        //经典统计
                        Logger.log(JDSDK.class, "经典统计上报登录开始");
                        ReportTracker.reportLogin(mActivity, gameUserId);
                        Logger.log(JDSDK.class, "经典统计上报登录结束");

                        Logger.log(JDSDK.class, "头条统计上报登录开始");
                        //头条统计上报登录
                        GameReportHelper.onEventLogin("login", true);
                        Logger.log(JDSDK.class, "头条统计上报登录结束");
                        ConfigStore.getInstance(mActivity).put("gameUserId", gameUserId);
                    }
                }

            }
        }
    }

    /**
     * Reports the start of a purchase.
     */
    private static void startReport(double amount, String orderNo) {

        //经典统计充值
        Logger.log(JDSDK.class, "经典统计上报下单开始");
        // Runs in the order-created callback with the server order number. amount is sent as text
        // through String.valueOf, so 6 becomes "6.0", and the float cast gives Tracking 6.0f.
        ReportTracker.reportPay(mActivity, String.valueOf(amount), orderNo, gameUserId);
        Logger.log(JDSDK.class, "经典统计上报下单结束");

        //热云上报下单
        Logger.log(JDSDK.class, "热云上报下单开始");
        //调用充值开始接口
        //参数1 : 充值的订单号
        //参数2 : 充值方式
        //参数3 : 币种类型
        //参数4 : 充值金额
        Tracking.setPaymentStart(orderNo, "alipay", "CNY", (float) amount);
        Logger.log(JDSDK.class, "热云上报下单结束");
    }

    private static void paymentReport(double amount, JSONObject result) throws JSONException {
        // Needs result.order_no in the pay-result JSON. If it is missing, getJSONObject or
        // getString throws before either tracker call after the first, and order's catch then
        // skips the game's callback.
        Logger.log(JDSDK.class, "paymentReportJson：" + result.toString());
        Logger.log(JDSDK.class, "paymentReportJson：" + amount);

        //经典统计充值
        Logger.log(JDSDK.class, "经典统计上报payment开始" + "经典统计上报payment开始");
        ReportTracker.pay(mActivity, String.valueOf(amount), result.getJSONObject("result").getString("order_no"), gameUserId);
        Logger.log(JDSDK.class, "经典统计上报payment结束");


        Logger.log(JDSDK.class, "热云上报payment开始");
        //热云上报充值
        //参数1 : 已注册的充值订单号
        //参数2 : 充值方式
        //参数3 : 币种类型
        //参数4 : 充值金额
        Tracking.setPayment(result.getJSONObject("result").getString("order_no"), "alipay", "CNY", Float.parseFloat(String.valueOf(amount)));
        Logger.log(JDSDK.class, "热云上报payment结束");

    }

    private static void exitRelease(JSONObject exitJson) throws JSONException {
        // exit always sets message to exit just before this call, so the check passes there;
        // getString throws if message is absent.
        if (exitJson.getString("message").equals("exit")) {

            Tracking.exitSdk();
        }

    }

    private static void startTime(JSONObject loginJsonObject) throws JSONException {
        // Starts the shared TimeManager with the whole login JSON only when code is 1. A failed
        // login starts nothing, and a missing code throws JSONException to the caller.
        if (loginJsonObject.getInt("code") == 1) {
            TimeManager.getInstance().start(mActivity, loginJsonObject);
        }

    }


}
