/*
 * Robolectric tests check that XYTrack calls lead to JSON reports at HOST that BackEnd records,
 * found by their "what" field. Each test counts the reports before a call and searches only from
 * that index, so earlier reports of the same kind are not matched. setUp starts BackEnd, builds a
 * bare activity and grants phone-state permission, which the permission test withdraws and
 * restores.
 */
package com.xy.reportsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import backend.BackEnd;
import host.Launcher;
import com.alteto.reportsdk.ReportTrackerTest;
import com.bun.miitmdid.core.IdSupplier;
import com.xy.reportsdk.sdk.XYTrack;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XYTrackTest {
    private static final String HOST = "apitrack.tracker.example";
    private Activity activity;

    @Before
    public void setUp() {
        BackEnd.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    }

    /** The first report of that kind the stand-in got from index from on, waiting up to 10 s. */
    static JSONObject await(final String host, final String what, final int from) throws Exception {
        // A one-element array lets the polled Callable hand the match back.
        final JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<JSONObject> reports = BackEnd.reports(host);
                for (JSONObject report : reports.subList(from, reports.size())) {
                    if (found[0] == null && what.equals(report.getString("what"))) found[0] = report;
                }
                return found[0] != null;
            }
        });
        // The result of waitFor is not checked; a report that never came shows up as found still
        // being null.
        if (found[0] == null) throw new AssertionError("no " + what + " report");
        return found[0];
    }

    @Test
    public void initReportsInstallThenStartupWithOaid() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0d1e7b3c48");
        // The install report must carry the ad id served here as context.adid.
        ReportTrackerTest.serveAdId(activity, "ad-xy-1");
        int n = BackEnd.reports(HOST).size();
        XYTrack.initReport(activity, "xyKey", "xyPkg");
        JSONObject install = await(HOST, "install", n);
        assertEquals("ad-xy-1", install.getJSONObject("context").getString("adid"));
        assertEquals("xyKey", install.getString("app_key"));
        assertEquals("xyPkg", install.getString("packageId"));
        assertEquals(IdSupplier.getOAID(activity), install.getJSONObject("context").getString("oa_id"));
        n = BackEnd.reports(HOST).size();
        // A second init with the same key is expected to send startup instead of install.
        XYTrack.initReport(activity, "xyKey", "xyPkg");
        await(HOST, "startup", n);
    }

    @Test
    public void userAndPayReportsCarryOtherParams() throws Exception {
        XYTrack.initReport(activity, "xyKey");
        int n = BackEnd.reports(HOST).size();
        XYTrack.loginReport(activity, "u1");
        assertEquals("u1", await(HOST, "login", n).getJSONObject("other_params").getString("game_user_id"));
        XYTrack.registerReport(activity, "u2");
        assertEquals("u2", await(HOST, "register", n).getJSONObject("other_params").getString("game_user_id"));
        XYTrack.startpayReport(activity, "6", "o1", "u3");
        JSONObject startpay = await(HOST, "startpay", n).getJSONObject("other_params");
        // Joined so one assertion checks amount, order number and user id.
        assertEquals("6 o1 u3", startpay.getString("amount") + " " + startpay.getString("ordernum") + " " + startpay.getString("game_user_id"));
        Field started = XYTrack.class.getDeclaredField("hasStartPay");
        started.setAccessible(true);
        // Polls the private static hasStartPay, up to 500 tries 20 ms apart, about 10 s, before
        // the payment call whose true answer is asserted.
        for (int i = 0; i < 500 && !started.getBoolean(null); i++) Thread.sleep(20);
        assertTrue(XYTrack.paymentReport(activity, "6", "o1", "u3"));
        JSONObject payment = await(HOST, "payment", n).getJSONObject("other_params");
        assertEquals("o1 1", payment.getString("ordernum") + " " + payment.getString("pay_status"));
    }

    @Test
    public void emptyAppKeyThrowsAndNoPermissionSendsNothing() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> XYTrack.initReport(activity, ""));
        shadowOf(activity.getApplication()).denyPermissions(READ_PHONE_STATE);
        XYTrack.initReport(activity, "xyKey");
        int n = BackEnd.reports(HOST).size();
        // The first login report found from n must be the granted one, which shows the call made
        // while denied sent nothing.
        XYTrack.loginReport(activity, "denied");
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        XYTrack.loginReport(activity, "granted");
        assertEquals("granted", await(HOST, "login", n).getJSONObject("other_params").getString("game_user_id"));
        // The denied call must not log a request failure with a null message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("请求失败：null"));
        }
        // the install that could not go out goes at the next start
        XYTrack.initReport(activity, "xyKey");
        await(HOST, "install", n);
    }

    @Test
    public void aRefusedInstallIsSentTwiceMore() throws Exception {
        // Reports to HOST are refused until the finally block turns this off, so later tests are
        // not affected.
        BackEnd.refuseReports(HOST, true);
        try {
            final int n = BackEnd.reports(HOST).size();
            XYTrack.initReport(activity, "xyKey");
            Callable<Integer> installs = () -> {
                int count = 0;
                for (JSONObject report : BackEnd.reports(HOST).subList(n, BackEnd.reports(HOST).size())) {
                    count += report.getString("what").equals("install") ? 1 : 0;
                }
                return count;
            };
            Launcher.waitFor(() -> installs.call() >= 3);
            // Half a second more shows no fourth install follows: the first send and two more.
            Thread.sleep(500);
            assertEquals(3, (int) installs.call());
        } finally {
            BackEnd.refuseReports(HOST, false);
        }
    }
}
