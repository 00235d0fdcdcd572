/*
 * A static entry point that a host game calls to start and use the SDK. init saves the activity
 * and listener and checks four runtime permissions. If all are granted, it starts the ad SDK and
 * Initializer at once. Otherwise it requests the missing ones and leaves that same start to
 * onRequestPermissionsResult, which the host activity has to forward here. Most other methods pass
 * their calls on to JDSDK, LoginHelper, OrderHelper or AdManager, wrapping the caller's listener
 * in JDSDK's listener type. Login, OpenAd and order read mActivity, so they depend on init having
 * run first.
 */
package com.veltarel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.eldevex.jdsdk.JDSDK;
import com.veltarel.sdk.ad.AdManager;
import com.veltarel.sdk.core.Initializer;
import com.veltarel.sdk.core.LoginHelper;
import com.veltarel.sdk.core.OrderHelper;
import com.veltarel.sdk.listener.SDKListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VELTAREL {

    /**
     * Request code for this class's permission request. onRequestPermissionsResult acts only when
     * the code matches, so a host request with another code does not start initialization.
     */
    private static final int PERMISSION_REQUEST = 2684;
    private static boolean flag = false;
    /**
     * Set by init and read by Login, OpenAd, order and the permission callback. It stays null
     * until init runs.
     */
    public static Activity mActivity;
    /**
     * Kept so the deferred path in onRequestPermissionsResult can still give the caller's listener
     * to Initializer.
     */
    private static SDKListener mListener;
	/**
	 * The permissions checked on each init. Any that are not yet granted are asked for together in
	 * one request.
	 */
	private static String[] permissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
    /**
     * Holds the permissions found missing by the latest init. It is cleared at the start of each
     * init, so calling init again does not pile up duplicate entries.
     */
    private static List<String> mPermissionList = new ArrayList<>();
    private static String gameUserId;
    private static int type;
    private static JSONObject loginJson;
    private static String version;

    public static void init(Activity activity, SDKListener listener) {
        mActivity = activity;
        mListener = listener;
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            // For example, if only the two location permissions are denied, the list ends with
            // those two entries and init takes the request branch.
            if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            AdManager.initAdSdk(mActivity);
            new Initializer(mActivity).init(mListener);
        } else {//请求权限方法
            // This local array hides the field of the same name and holds only the missing
            // permissions, not all four.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            // Activity.requestPermissions needs API 23 or later. Its result comes back through the
            // host activity, which must pass it on to onRequestPermissionsResult below.
            mActivity.requestPermissions(permissions, PERMISSION_REQUEST);
        }
    }

    /**
     * 登录功能
     * @param listener 监听登录成功
     */
    public static void Login(final SDKListener listener){
        // Passes LoginHelper's JSON result straight through to the caller's listener.
        new LoginHelper(mActivity).login(new com.eldevex.jdsdk.listener.SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                listener.onComplete(jsonObject);
            }
        });
    }
    /**
     * 穿山甲广告
     * @param UserId
     * @param RewardName
     * @param RewardAmount
     * @param listener
     */
    public static void OpenAd(final String UserId,final String RewardName,final int RewardAmount,final SDKListener listener){
        // Starts the ad request on the activity's UI thread, so OpenAd may be called from any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.showRewardAd(mActivity,UserId,RewardName,RewardAmount,listener);
            }
        });

    }
    /**
     * 登出回调
     * @param listener
     */
    public static void LogoutListener(final SDKListener listener){
        // Registers a logout handler with JDSDK and passes its JSON on to the caller's listener.
        JDSDK.LogoutListener(new com.eldevex.jdsdk.listener.SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                listener.onComplete(jsonObject);
            }
        });
    }

    /**
     * 切换登录回调
     * @param listener
     */
    public static void ChangeAccount(final SDKListener listener){
        JDSDK.ChangeAccount(new com.eldevex.jdsdk.listener.SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                listener.onComplete(jsonObject);
            }
        });
    }

    /**
     * 订单
     * @param price 金额
     * @param payName 商品名称
     * @param payDesc 商品描述
     * @param orderNumber 商户订单号
     * @param notifyUrl 支付回调地址
     * @param areaID 区服id
     * @param uid 玩家id
     * @param exInfo 透传参数
     * @param listener 支付的回调
     */
    public static void order(final double price,final String payName,final String payDesc,final String orderNumber,
                             final String notifyUrl,final String areaID,final String uid,final String exInfo,
                             final SDKListener listener){
        // Each order uses a new OrderHelper. Its Callback is set to a no-op, so the caller gets a
        // result only through the listener given to createOrder.
        OrderHelper orderHelper = new OrderHelper(mActivity);
        orderHelper.callback = new OrderHelper.Callback() {
            @Override
            public void onResult(String s) {

            }
        };
        // Any exception from createOrder is printed and swallowed. In that case the caller's
        // listener may never be called.
        try {
            orderHelper.createOrder(price, payName, payDesc, orderNumber, notifyUrl, areaID, uid, exInfo, new com.eldevex.jdsdk.listener.SDKListener() {
                @Override
                public void onComplete(JSONObject jsonObject) {
                    listener.onComplete(jsonObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SubmitData
     * @param rolesId
     * @param rolesName
     * @param rolesLevel
     * @param uplevelTime
     * @param areaserver
     * @param createTime
     * @param ZhuanId
     */
    public static void SubmitData(String rolesId,String rolesName,long rolesLevel,long uplevelTime,String areaserver,
                                  String createTime,String ZhuanId){
        // The two SubmitData overloads differ only in whether ZhuanId is passed on to JDSDK.
        JDSDK.SubmitData(rolesId,rolesName,rolesLevel,uplevelTime,areaserver,createTime,ZhuanId);
    }

    public static void SubmitData(String rolesId,String rolesName,long rolesLevel,long uplevelTime,String areaserver,
                                  String createTime){
        JDSDK.SubmitData(rolesId,rolesName,rolesLevel,uplevelTime,areaserver,createTime);
    }

    /**
     * 退出
     * @param listener
     */
    public static void exit(final SDKListener listener){
        JDSDK.exit(new com.eldevex.jdsdk.listener.SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                listener.onComplete(jsonObject);
            }
        });
    }

    /**
     * 创建角色上报
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     */
    public static void CreateRoleReport(String serverId,String serverName,String roleId,String roleName){
        JDSDK.CreateRoleReport(serverId,serverName,roleId,roleName);
    }

    /**
     * 登录上报
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleType
     * @param roleName
     * @param roleLevel
     * @param lastLoginTime
     * @param createTime
     * @param vip
     */
    public static void LoginReport(String serverId,String serverName,String roleId,int roleType,String roleName,int roleLevel,long lastLoginTime,long createTime,int vip){
        JDSDK.LoginReport(serverId,serverName,roleId,roleType,roleName,roleLevel,lastLoginTime,createTime,vip);
    }

    /**
     * 升级上报
     * @param roleId
     * @param roleName
     * @param roleLevel
     */
    public static void UpGradeReport(String roleId,String roleName,String roleLevel){
        JDSDK.UpGradeReport(roleId,roleName,roleLevel);
    }

    /**
     * 角色改名上报
     * @param serverId
     * @param serverName
     * @param roleId
     */
    public static void ChangePlayerName(String serverId,String serverName,String roleId){
        JDSDK.ChangePlayerName(serverId,serverName,roleId);
    }

    /**
     * ======生命周期函数====
     *
     */
    public static void Restart(){
        // Each lifecycle method below forwards to the JDSDK method of the same name with no work
        // of its own.
        JDSDK.Restart();
    }

    public static void Pause(){
        JDSDK.Pause();
    }

    public static void Resume(){
        JDSDK.Resume();
    }

    public static void Destroy(){
        JDSDK.Destroy();
    }

    public static void Stop(){
        JDSDK.Stop();
    }

    public static void Start(){
        JDSDK.Start();
    }

    /**
     * Passes a newly delivered intent on to JDSDK.
     */
    public static void NewInstance(Intent intent){
        JDSDK.NewInstance(intent);
    }

    /**
     * Passes the host's activity result on to JDSDK unchanged.
     */
    public static void ActivityResult(int requestCode, int resultCode, Intent data){
        JDSDK.ActivityResult(requestCode,resultCode,data);
    }
    /**
     * 权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is checked, not grantResults. The ad SDK and Initializer start
        // whether the user granted or denied the permissions.
        if (requestCode == PERMISSION_REQUEST ) {
            AdManager.initAdSdk(mActivity);
            new Initializer(mActivity).init(mListener);
        }
    }

}
