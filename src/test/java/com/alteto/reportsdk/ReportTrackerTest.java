/*
 * Runs ReportTracker against a local back end under Robolectric: each test notes how many reports
 * the back end already holds, triggers reports, then waits for and inspects the new ones by index.
 * Cases cover install then startup, the fields of login, register and pay reports, permission
 * handling and device-id fallback, and a callback on a failed request.
 */
package com.alteto.reportsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import backend.BackEnd;
import host.Launcher;
import com.alteto.reportsdk.report.ReportTracker;
import com.alteto.reportsdk.util.DeviceInfo;
import com.alteto.reportsdk.util.JsonRequester;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
        // BackEnd collects the reports posted to HOST; BackEnd.reports(HOST) returns the list the
        // tests index into.
        BackEnd.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted by default; the permission test denies it first.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    }

    /** The reports the stand-in got from index from on, once there are count of them (up to 10 s). */
    private static List<JSONObject> await(final int from, final int count) throws Exception {
        Launcher.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the reports from index from onwards number count.
                return BackEnd.reports(HOST).size() >= from + count;
            }
        });
        List<JSONObject> reports = BackEnd.reports(HOST);
        // min clips the end index, so a timed-out wait returns fewer than count reports; subList
        // still throws if fewer than from arrived.
        return reports.subList(from, Math.min(reports.size(), from + count));
    }

    /** Play services on the device, its advertising-id service answering id. */
    public static void serveAdId(Activity activity, final String id) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binds the ad-id service intent to the binder below, so a bind from the code under test
        // reaches it.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction code gets the same reply: no exception, then id as a string.
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        });
    }

    private static String summary(JSONObject report) throws Exception {
        // optJSONObject gives null when other_params is absent, which concatenates as "null".
        return report.getString("what") + " " + report.optJSONObject("other_params");
    }

    @Test
    public void initReportsInstallThenStartup() throws Exception {
        serveAdId(activity, "ad-rt-1");
        // Counted before init, so index n is the first report this test causes.
        int n = BackEnd.reports(HOST).size();
        ReportTracker.init(activity, "rtKey", "rtPkg");
        JSONObject install = await(n, 1).get(0);
        assertEquals("install rtKey rtPkg", install.getString("what") + " " + install.getString("app_key") + " " + install.getString("packageId"));
        assertEquals("ad-rt-1", install.getJSONObject("context").getString("adid"));
        // The second init on the same device is reported as startup instead of install.
        ReportTracker.init(activity, "rtKey", "rtPkg");
        assertEquals("startup", await(n + 1, 1).get(0).getString("what"));
    }

    @Test
    public void userAndPayReportsCarryOtherParams() throws Exception {
        // Index n-1 is the launch report; waiting for it before the four calls keeps them at n to
        // n+3.
        int n = BackEnd.reports(HOST).size() + 1;
        ReportTracker.init(activity, "rtKey", "rtPkg");
        await(n - 1, 1); // the launch report goes once the advertising id is fetched
        ReportTracker.reportLogin(activity, "u1");
        ReportTracker.reportRegister(activity, "u2");
        ReportTracker.reportPay(activity, "6", "o1", "u3");
        ReportTracker.pay(activity, "6", "o1", "u3");
        List<JSONObject> sent = await(n, 4);
        // Compares the JSON text, so the other_params keys must appear in this order.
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
        // init asks for the permission when denied; the wait ends once that request is recorded.
        assertTrue(Launcher.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null));
        int n = BackEnd.reports(HOST).size();
        ReportTracker.reportLogin(activity, "denied");
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        ReportTracker.reportLogin(activity, "granted");
        // one worker sends them in order, so a sent "denied" would come first
        assertEquals("login {\"game_user_id\":\"granted\"}", summary(await(n, 1).get(0)));
        // the install that could not go out goes at the next start
        ReportTracker.init(activity, "rtKey", "rtPkg");
        // n+1 because the "granted" login took index n.
        assertEquals("install", await(n + 1, 1).get(0).getString("what"));

        // from API 29 the device refuses an ordinary app its ids despite the permission
        for (String cache : new String[]{"imeiCache", "imsiCache"}) {
            Field field = DeviceInfo.class.getDeclaredField(cache);
            field.setAccessible(true);
            // Static fields, hence the null instance; clearing them leaves no cached id to report.
            field.set(null, null);
        }
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0d1e7b3c48");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ReportTracker.reportLogin(activity, "refused");
        JSONObject device = await(n + 2, 1).get(0).getJSONObject("context");
        // With the ids refused, imei is expected to hold the ANDROID_ID set above and imsi to be
        // empty, hence the trailing space.
        assertEquals("5f2c9a0d1e7b3c48 ", device.getString("imei") + " " + device.getString("imsi"));
    }

    @Test
    public void failedRequestStillCallsBack() throws Exception {
        final List<JSONObject> got = new ArrayList<>();
        // Nothing is expected to accept on port 1 of the loopback address, so the post fails.
        JsonRequester.postJson(activity, "http://127.0.0.1:1/", null, got::add);
        assertTrue(Launcher.waitFor(() -> !got.isEmpty()));
        // On failure the callback still runs, with null in place of a response.
        assertNull(got.get(0));
    }
}
