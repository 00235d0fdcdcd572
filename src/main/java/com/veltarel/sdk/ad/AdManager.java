/*
 * Runs the rewarded-video ad flow for the SDK. initAdSdk configures the ad SDK with an app id and
 * name from manifest meta-data, asks for permissions and saves the ad loader in adNative.
 * showRewardAd dereferences adNative, so initAdSdk must run first. showRewardAd builds a request
 * and loads an ad. When it loads, the ad is kept in rewardVideoAd with listeners attached; when it
 * is cached, the ad is shown once and the field is cleared. The caller's listener gets
 * {"message":"fail"} on a load error, or "success" together with the reward data when the reward
 * is verified. isDownloading is shared across loads and only controls one toast.
 */
package com.veltarel.sdk.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.veltarel.sdk.app.XYApplication;
import com.eldevex.jdsdk.util.MetaDataUtil;
import com.veltarel.sdk.listener.SDKListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Holds the loaded ad between the load and cache callbacks. It is set to null once the ad is
     * shown.
     */
    private static TTRewardVideoAd rewardVideoAd;
    /**
     * Created by initAdSdk and used by every showRewardAd call. It is null before initAdSdk runs.
     */
    private static TTAdNative adNative;
    /**
     * Makes the "downloading" toast appear only once per active stretch. onIdle resets it, and
     * later progress callbacks only log.
     */
    private static boolean isDownloading = false;

    /**
     * 初始化穿山甲
     *
     * @param activity
     */
    public static void initAdSdk(Activity activity) {

        //获取广告资源id
        String csjAppId = MetaDataUtil.getMetaData(activity, "CSJappId");
        // Both values come from the app's manifest meta-data through MetaDataUtil. A missing key gives the ad
        // SDK whatever getMetaData returns for it (null).
        String csjAppName = MetaDataUtil.getMetaData(activity, "CSJappName");
        // Both init and the creation of adNative below use the application context from
        // XYApplication, not the passed activity. The activity is used only to read meta-data and
        // to request permissions. The config allows direct downloads only on the Wi-Fi and 3G
        // network states and turns off multi-process support.
        TTAdSdk.init(XYApplication.getContext(), new TTAdConfig.Builder()
                .appId(csjAppId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(csjAppName)
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build());
        //获取TTAdManager对象
        final TTAdManager ttAdManager = TTAdSdk.getAdManager();
        //在合适的时机申请权限，如READ_PHONE_STATE、ACCESS_COARSE_LOCATION、READ_EXTERNAL_STORAGE、ACCESS_FINE_LOCATION，可以提高广告填充率
        //调用以下方法，则不用在AndroidManifests.xml中设置READ_PHONE_STATE权限，尤其是6.0以上的手机
        ttAdManager.requestPermissionIfNecessary(activity);

        //创建TTAdNative对象
        adNative = ttAdManager.createAdNative(XYApplication.getContext());
    }
    /**
     * 展示广告
     */
    public static void showRewardAd(Activity activity, String UserId, String RewardName, int RewardAmount, SDKListener listener){

        // The ad unit id is read from the "CSJCodeId" meta-data. The slot asks for horizontal
        // video at a 500 by 500 dp template size. It uses the caller's user id, reward name and
        // reward amount, and a fixed media-extra string.
        String csjCodeId = MetaDataUtil.getMetaData(activity, "CSJCodeId");
        //创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(csjCodeId) //广告id
                .setSupportDeepLink(true)
                .setRewardName(RewardName) //奖励名称
                .setRewardAmount(RewardAmount) //奖励数量
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                .setUserID(UserId) //用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(TTAdConstant.HORIZONTAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //加载广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // The error code and message are only logged. The caller sees a JSON object with just
            // "message" set to "fail".
            @Override
            public void onError(int code, String message) {
                // A load error reaches the caller as message "fail".
                Log.e("VELTAREL", "Callback --> onError: " + code + ", " + String.valueOf(message));
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("message", "fail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a load error the ad is never shown and no success callback follows.
                listener.onComplete(jsonObj);
            }
//                广告素材加载到格式，如果是竖版视频会在该回调中裁剪。回调后获得TTRewardVideoAd对象，直接调用showRewardVideoAd展示广告即可。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e("VELTAREL", "Callback --> onRewardVideoAdLoad");
                // The field is overwritten on every load, so an ad loaded earlier and never shown
                // is replaced.
                rewardVideoAd = ad;
                // Of these interaction callbacks, only onRewardVerify reaches the caller. If the
                // ad is closed or skipped and onRewardVerify is never called, the caller gets no
                // callback for it.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d("VELTAREL", "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("VELTAREL", "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("VELTAREL", "Callback --> rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("VELTAREL", "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e("VELTAREL", "Callback --> rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // For example, rewardVerify true, amount 10 and name "coin" log
                        // "verify:true amount:10 name:coin". The caller receives
                        // {"message":"success","rewardVerify":true,"rewardAmount":10,"rewardName":"coin"}.
                        // The caller has to check rewardVerify itself, because "success" is sent
                        // either way.
                        String reward = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName;
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("message", "success");
                            jsonObj.put("rewardVerify", rewardVerify);
                            jsonObj.put("rewardAmount", rewardAmount);
                            jsonObj.put("rewardName", rewardName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("VELTAREL", "Callback --> " + reward);
                        //返回结束看广告状态
                        listener.onComplete(jsonObj);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e("VELTAREL", "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });
                // These callbacks apply when the ad offers an app download. Each one logs the byte
                // counts and names, and all but onIdle show a short toast through the caller's
                // activity.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        isDownloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("VELTAREL", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        // The first active callback after a reset shows the toast and sets the
                        // flag. Later progress updates only log until onIdle clears the flag
                        // again.
                        if (!isDownloading) {
                            isDownloading = true;
                            Toast.makeText(activity, "下载中，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("VELTAREL", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName="
                                + fileName + ",appName=" + appName);
                        Toast.makeText(activity, "下载暂停，点击下载区域继续", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("VELTAREL", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName="
                                + fileName + ",appName=" + appName);
                        Toast.makeText(activity, "下载失败，点击下载区域重新下载", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("VELTAREL", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                        Toast.makeText(activity, "下载完成，点击下载区域重新下载", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("VELTAREL", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                        Toast.makeText(activity, "安装完成，点击下载区域打开", Toast.LENGTH_SHORT).show();

                    }
                });    }

                //视频广告加载到缓存的回调，直接调用showRewardVideoAd展示广告。
            @Override
            public void onRewardVideoCached() {
                Log.e("VELTAREL", "Callback --> onRewardVideoCached");
                //展示广告，并传入广告展示的场景
                if (rewardVideoAd != null) {
                    // Shows the ad in the caller's activity under the custom-scenes type with a
                    // fixed scene name.
                    rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    rewardVideoAd = null;
                }
            }
        });

    }
}
