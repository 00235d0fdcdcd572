/*
 * Robolectric tests drive the game activity's bridge methods and check what reaches the game, the
 * back end and the platform. Launcher.launch starts the activity with permissions granted or
 * denied, and its controller is kept so lifecycle tests can pause, stop, restart and destroy it.
 * start waits for the init success message among Launcher.gameMessages. loggedIn then logs in by
 * one-click registration and waits for a login success message with a numeric id. Checks read game
 * messages, BackEnd requests, queued activity starts, logs and shadow state.
 */
package com.zalsavo.chicken;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baozouxiaoji.jd.R;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.veltarel.sdk.VELTAREL;
import com.veltarel.sdk.listener.SDKListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;
import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private ActivityController<? extends Activity> controller;
    private final Application app = RuntimeEnvironment.getApplication();

    private UnityPlayerActivity start(boolean grant) throws Exception {
        controller = Launcher.launch(grant);
        // Each test's init must answer with this message, whether permissions were granted or not.
        assertTrue(awaitMessage("PlatformNode.XuanYanInitSuccess(0)"));
        return (UnityPlayerActivity) controller.get();
    }

    private UnityPlayerActivity loggedIn() throws Exception {
        UnityPlayerActivity activity = start(true);
        activity.XuanYanLogin();
        Launcher.startNext(LoginDialog.class).findViewById(R.id.jd_tv_one_click_registration).performClick();
        assertTrue(Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The id in the message varies per login, so the message list is matched as text
                // with a digits pattern.
                return Launcher.gameMessages().toString().matches(".*PlatformNode\\.XuanYanLoginSuccess\\(\\d+\\).*");
            }
        }));
        return activity;
    }

    private boolean awaitMessage(final String message) throws Exception {
        return Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Launcher.gameMessages().contains(message);
            }
        });
    }

    private <T extends Activity> T awaitStarted(Class<T> cls) throws Exception {
        assertTrue(Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for a queued start before startNext takes it as cls.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }));
        return Launcher.startNext(cls);
    }

    private boolean awaitRequests(final String route, final int count) throws Exception {
        return Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackEnd.requests(route).size() >= count;
            }
        });
    }

    @Test
    public void startInitialisesTheSdk() throws Exception {
        start(true);
        assertFalse(BackEnd.requests("sdk/init").isEmpty());
    }

    @Test
    public void deniedPermissionsStillInitialise() throws Exception {
        // Passes if init still reports success with permissions denied.
        start(false);
    }

    @Test
    public void loginReachesTheGame() throws Exception {
        loggedIn();
        assertTrue(LoginDialog.isLogin);
    }

    @Test
    public void buyGoodsCertifiesThenPaysBackOnlyWhenPaid() throws Exception {
        UnityPlayerActivity activity = loggedIn();
        // The first purchase opens certification, passed with an ID number for someone born on 1
        // January 1990.
        activity.XuanYanBuyGoods("6", "p1", "宝石", "60宝石", "notify", "s1", "ext");
        final CertificationActivity certification = awaitStarted(CertificationActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) certification.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("11010119900101123X");
        form.getChildAt(2).performClick();
        assertTrue(Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return certification.isFinishing();
            }
        }));

        activity.XuanYanBuyGoods("6", "p1", "宝石", "60宝石", "notify", "s1", "ext");
        Launcher.runPage(awaitStarted(WebViewDialog.class));
        // Unpaid, no pay-back message may come; this wait runs until it gives up.
        assertFalse(awaitMessage("PlatformNode.XuanYanPayBack(noid)"));

        activity.XuanYanBuyGoods("6", "p1", "宝石", "60宝石", "notify", "s1", "ext");
        WebViewDialog page = awaitStarted(WebViewDialog.class);
        // Marking the order paid before the page runs brings the pay-back message.
        BackEnd.pay(page.getIntent().getStringExtra("order"));
        Launcher.runPage(page);
        assertTrue(awaitMessage("PlatformNode.XuanYanPayBack(noid)"));
    }

    @Test
    public void openAdRewardsThePlayerAndTellsAFailure() throws Exception {
        UnityPlayerActivity activity = loggedIn();
        activity.XuanYanOpenAd();
        assertTrue(awaitMessage("PlatformNode.XuanYanAdResult(success)"));
        // Pulls the numeric id out of the login message; the reward log must name it.
        String login = Launcher.gameMessages().toString().replaceAll(".*XuanYanLoginSuccess\\((\\d+)\\).*", "$1");
        assertEquals("reward for " + login, ShadowLog.getLogsForTag("TTAdNative").get(0).msg);

        // Blanking this meta-data entry makes the next ad call answer fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CSJCodeId", "");
        activity.XuanYanOpenAd();
        assertTrue(awaitMessage("PlatformNode.XuanYanAdResult(fail)"));
    }

    @Test
    public void exitClosesTracking() throws Exception {
        start(true).XuanYanExit();
        // The newest log under the Tracking tag must be exit.
        assertEquals("exit", ShadowLog.getLogsForTag("Tracking").get(ShadowLog.getLogsForTag("Tracking").size() - 1).msg);
    }

    @Test
    public void roleReportsReachTheBackEnd() throws Exception {
        UnityPlayerActivity activity = loggedIn();
        String[] routes = {"report/createrole", "report/loginrole", "report/levelup", "report/rename"};
        int[] before = new int[routes.length];
        for (int i = 0; i < routes.length; i++) {
            before[i] = BackEnd.requests(routes[i]).size();
        }
        // Five bridge calls; the four routes above are checked, and submit-data is not among them.
        activity.XuanYanSubmitData("1", "s1", "100", "200", "r1", "50");
        activity.XuanYanCreateRole("r1", "勇者", "z1", "一区");
        activity.XuanYanSubmitLogin("a1", "name", "r1", "10", "勇者", "1", "1600000000", "1600000001", "1");
        activity.XuanYanRoleUp("r1", "勇者", "11");
        activity.XuanYanChangeRoleName("r1", "勇者", "新勇者");
        for (int i = 0; i < routes.length; i++) {
            assertTrue(routes[i], awaitRequests(routes[i], before[i] + 1));
        }
        // The first new levelup request carries the role id passed to XuanYanRoleUp.
        assertEquals("r1", BackEnd.requests("report/levelup").get(before[2]).get("roleId"));
    }

    @Test
    public void gettersDescribeTheDevice() throws Exception {
        // Started without permissions, so the IMEI getter first answers "no imei".
        UnityPlayerActivity activity = start(false);
        assertEquals("Chicken", activity.GetGameName());
        assertEquals(Build.BRAND, activity.GetBrand());
        assertEquals(Build.MODEL, activity.GetModel());
        assertEquals("no imei", activity.GetIMEICode());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted and a device id set, the getter returns it; revoking the
        // telephony read permission brings back "no imei".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", activity.GetIMEICode());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("no imei", activity.GetIMEICode());
        assertEquals(Build.VERSION.RELEASE, activity.GetSystemVersion());
        assertEquals("1.0", activity.GetVersionId());
        assertTrue(activity.JudgeNet());
        assertEquals("xy_channel", activity.XuanYanChannelId());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), activity.XuanYanDeviceId());
        assertEquals("0", activity.GetRegId());
    }

    @Test
    public void copyShareAndVibrate() throws Exception {
        UnityPlayerActivity activity = start(true);
        activity.CopyShareMsg("邀请码 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.ShareGame("快来玩");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("快来玩", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.Vibrate(120);
        // The vibrator shadow keeps the length of the last vibration in ms.
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void logoutAndChangeAccountLeaveTheUserLoggedOut() throws Exception {
        // A one-element array lets the anonymous listener hand its answer out.
        final JSONObject[] answer = new JSONObject[1];
        SDKListener listener = new SDKListener() {
            @Override
            public void onComplete(JSONObject params) {
                answer[0] = params;
            }
        };
        loggedIn().XuanYanLogout();
        assertFalse(LoginDialog.isLogin);
        loggedIn();
        // Change account must log the user out and answer success through the listener.
        VELTAREL.ChangeAccount(listener);
        assertFalse(LoginDialog.isLogin);
        assertEquals("success", answer[0].optString("message"));
    }

    @Test
    public void stopAndResumeRestartThePlayTimerAndDestroyEndsTheGame() throws Exception {
        loggedIn();
        int before = BackEnd.requests("user/onlinetime").size();
        // Five seconds of play, then pause and stop, send one onlinetime report with time 5; after
        // restart and resume the count starts again, so two more seconds report 2 rather than 7.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        controller.pause().stop();
        assertTrue(awaitRequests("user/onlinetime", before + 1));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        controller.pause().stop();
        assertTrue(awaitRequests("user/onlinetime", before + 2));
        List<java.util.Map<String, String>> times = BackEnd.requests("user/onlinetime");
        assertEquals("5", times.get(before).get("time"));
        assertEquals("2", times.get(before + 1).get("time"));
        controller.destroy();
        // Destroying the activity must send the exit message to the game.
        assertTrue(Launcher.gameMessages().contains("PlatformNode.ExitGame(0)"));
    }
}
