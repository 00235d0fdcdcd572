package com.alteto.reportsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.BackEnd;
import host.Launcher;
import com.alteto.reportsdk.report.ReportTracker;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTrackerTest {
    private static final String HOST = "api.reports.example";
    private Activity activity;

    @Before
    public void setUp() {
        BackEnd.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    }

    /** The reports the stand-in got from index from on, once there are count of them (up to 10 s). */
    private static List<JSONObject> await(final int from, final int count) throws Exception {
        Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackEnd.reports(HOST).size() >= from + count;
            }
        });
        List<JSONObject> reports = BackEnd.reports(HOST);
        return reports.subList(from, Math.min(reports.size(), from + count));
    }

    private static String summary(JSONObject report) throws Exception {
        return report.getString("what") + " " + report.optJSONObject("other_params");
    }

    @Test
    public void initReportsInstallThenStartup() throws Exception {
        int n = BackEnd.reports(HOST).size();
        ReportTracker.init(activity, "rtKey", "rtPkg");
        JSONObject install = await(n, 1).get(0);
        assertEquals("install rtKey rtPkg", install.getString("what") + " " + install.getString("app_key") + " " + install.getString("packageId"));
        ReportTracker.init(activity, "rtKey", "rtPkg");
        assertEquals("startup", await(n + 1, 1).get(0).getString("what"));
    }

    @Test
    public void userAndPayReportsCarryOtherParams() throws Exception {
        int n = BackEnd.reports(HOST).size() + 1;
        ReportTracker.init(activity, "rtKey", "rtPkg");
        ReportTracker.reportLogin(activity, "u1");
        ReportTracker.reportRegister(activity, "u2");
        ReportTracker.reportPay(activity, "6", "o1", "u3");
        ReportTracker.pay(activity, "6", "o1", "u3");
        List<JSONObject> sent = await(n, 4);
        assertEquals("login {\"game_user_id\":\"u1\"}", summary(sent.get(0)));
        assertEquals("register {\"game_user_id\":\"u2\"}", summary(sent.get(1)));
        assertEquals("startpay {\"amount\":\"6\",\"ordernum\":\"o1\",\"game_user_id\":\"u3\"}", summary(sent.get(2)));
        assertEquals("payment {\"amount\":\"6\",\"ordernum\":\"o1\",\"game_user_id\":\"u3\",\"pay_status\":\"1\"}", summary(sent.get(3)));
    }

    @Test
    public void emptyAppKeyThrowsAndNoPermissionSendsNothing() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> ReportTracker.init(activity, "", "rtPkg"));
        shadowOf(activity.getApplication()).denyPermissions(READ_PHONE_STATE);
        ReportTracker.init(activity, "rtKey", "rtPkg");
        int n = BackEnd.reports(HOST).size();
        ReportTracker.reportLogin(activity, "denied");
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        ReportTracker.reportLogin(activity, "granted");
        // one worker sends them in order, so a sent "denied" would come first
        assertEquals("login {\"game_user_id\":\"granted\"}", summary(await(n, 1).get(0)));
    }
}
