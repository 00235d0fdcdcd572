/*
 * Robolectric tests drive the SDK's login, order, role report and floating icon flows through its
 * own pages, and check toasts, listener answers, started activities and what BackEnd recorded.
 * Before each test, setUp grants phone-state permission, starts BackEnd, clears
 * LoginDialog.isLogin, builds a bare activity and initialises JDSDK, then waits for its first
 * answer. Every listener answer is appended to the shared answers list. Tests count these answers
 * to know when an asynchronous step has ended, and last() reads the newest one. Each wait is a
 * Callable polled by Launcher.waitFor, and await turns a timeout into a failed assertion.
 */
package com.eldevex.jdsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baozouxiaoji.jd.R;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.widget.FloatState;
import com.eldevex.jdsdk.widget.SmallFloatView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;
import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JDSDKTest {

    /**
     * Phone number used for the SMS registration and later the SMS login; the account made from it
     * must report it as its username.
     */
    private static final String PHONE = "13900000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener answer in arrival order, with the answer to the init in setUp first, so
     * answered(n) counts include that one.
     */
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    private final SDKListener listener = new SDKListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            answers.add(jsonObject);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BackEnd.start();
        // The static flag would otherwise carry a login over from an earlier test.
        LoginDialog.isLogin = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JDSDK.init(activity, listener);
        // The init answers through the listener, so waiting here leaves at least one answer before
        // any test body runs.
        await(answered(1));
    }

    @Test
    public void loginPagesRefuseBadInput() throws Exception {
        // Each bad input is refused by the dialog itself: the toast is read right after the click
        // without waiting, so no back end answer is involved.
        LoginDialog dialog = openLogin();
        // Ten digits against the eleven of PHONE, so the code request must be refused with the
        // format toast.
        type(dialog, R.id.jd_et_register_phone, "1380000000");
        dialog.findViewById(R.id.jd_bt_find_msgCode).performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.jd_tv_account_login).performClick();
        // Rows of username, password and expected toast: a three-letter name is too short, a name
        // equal to its password is refused, and an underscore is neither letter nor digit.
        String[][] cases = {{"abc", "abcdef", "账号不能小于6位！"}, {"abcdef1", "abcdef1", "账号和密码不能相同！"}, {"abc_def", "abcdef1", "账号只能输入字母和数字！"}};
        for (String[] c : cases) {
            type(dialog, R.id.jd_et_login_username, c[0]);
            type(dialog, R.id.jd_et_login_password, c[1]);
            dialog.findViewById(R.id.jd_bt_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(LoginDialog.isLogin);
    }

    @Test
    public void backEndCodesOfEachLoginWay() throws Exception {
        LoginDialog dialog = openLogin();
        dialog.findViewById(R.id.jd_tv_account_login).performClick();
        type(dialog, R.id.jd_et_login_username, "nobody123");
        type(dialog, R.id.jd_et_login_password, "wrong123");
        // These toasts come from back end answers, so click waits for them instead of reading them
        // at once.
        click(dialog, R.id.jd_bt_login, "账号或密码错误");
        assertFalse(LoginDialog.isLogin);

        dialog.findViewById(R.id.jd_tv_login_back).performClick();
        type(dialog, R.id.jd_et_register_phone, PHONE);
        click(dialog, R.id.jd_bt_find_msgCode, "验证码已发送");
        // Types a code sure to be wrong: 100001 when the real code is 100000, otherwise 100000.
        type(dialog, R.id.jd_et_msg_code, BackEnd.smsCode(PHONE).equals("100000") ? "100001" : "100000");
        click(dialog, R.id.jd_bt_phone_register, "短信验证码错误");
        assertFalse(LoginDialog.isLogin);

        // after the 60 s countdown, a code still unused makes the back end want the captcha
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        dialog.findViewById(R.id.jd_bt_find_msgCode).performClick();
        // Success here is the register view becoming visible, not a toast.
        await(shown(dialog.findViewById(R.id.jd_user_register)));

        // the unused code verifies the phone, which gets its account now
        dialog.findViewById(R.id.jd_tv_code_back).performClick();
        type(dialog, R.id.jd_et_msg_code, BackEnd.smsCode(PHONE));
        dialog.findViewById(R.id.jd_bt_phone_register).performClick();
        await(answered(2));

        // After this logout, the same phone and a fresh code must log in to the existing account;
        // the logout and this login together bring answers to four.
        JDSDK.LogoutListener(listener);
        dialog = openLogin();
        dialog.findViewById(R.id.jd_tv_login_back).performClick();
        type(dialog, R.id.jd_et_register_phone, PHONE);
        click(dialog, R.id.jd_bt_find_msgCode, "验证码已发送");
        type(dialog, R.id.jd_et_msg_code, BackEnd.smsCode(PHONE));
        // Taken just before the click so the check below proves this login sent exactly one
        // tokenlogin request.
        int tokenLogins = BackEnd.requests("user/tokenlogin").size();
        dialog.findViewById(R.id.jd_bt_phone_register).performClick();
        await(answered(4));
        assertEquals(tokenLogins + 1, BackEnd.requests("user/tokenlogin").size());
        assertEquals(PHONE, last().getJSONObject("result").getString("username"));
        assertTrue(LoginDialog.isLogin);

        // an answer without the user id still reaches the game
        JDSDK.Login(listener);
        // Calls the static login callback directly; answers reaching five right after, with no
        // wait, shows the answer is passed on at once.
        LoginDialog.mLoginListener.onLogin(new JSONObject("{\"code\":1,\"message\":\"success\",\"result\":{}}"));
        assertEquals(5, answers.size());
    }

    @Test
    public void orderCodesAndPayResults() throws Exception {
        loggedIn();
        // With no certification yet, ordering starts the certification page; order() only peeks at
        // that start and leaves it for certify to take.
        assertEquals(CertificationActivity.class.getName(), order().getComponent().getClassName());
        // Certifies a ten-year-old, so the next order opens the tips page instead of paying, and
        // that start is then consumed.
        certify(Calendar.getInstance().get(Calendar.YEAR) - 10);
        assertEquals(TipsActivity.class.getName(), order().getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();

        // A bad token makes the order end in a toast and no page start.
        ConfigStore.getInstance(activity).put("token", "bad");
        int toasts = ShadowToast.shownToastCount();
        JDSDK.order(6, "宝石", "60宝石", "cp1", "notify", "s1", "u1", "ext", listener);
        await(toasted(toasts, "请先登录"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // A new login, then an order that asks for certification again, which someone born in 1990
        // passes.
        loggedIn();
        order();
        certify(1990);
        // Running the pay page with the order unpaid answers code 0.
        Launcher.runPage(payPage());
        assertPayResult(0);

        WebViewDialog page = payPage();
        // Marking the order from the page's intent paid before the page runs turns the answer into
        // code 1 and must lead to a payment report for it.
        String orderNo = page.getIntent().getStringExtra("order");
        BackEnd.pay(orderNo);
        Launcher.runPage(page);
        assertPayResult(1);
        await(paymentReported(orderNo));

        page = payPage();
        // The WebView is the first child of the content frame; its script interface named jdsdk is
        // called as the page's script would, here with code 2.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((WebViewDialog.PayInterface) shadowOf(webView).getJavascriptInterface("jdsdk")).payResult("{\"code\":2,\"message\":\"支付失败\"}");
        assertPayResult(2);
    }

    @Test
    public void roleReportsNeedALogin() throws Exception {
        String[] routes = {"report/createrole", "report/loginrole", "report/levelup", "report/rename"};
        int[] before = new int[routes.length];
        for (int i = 0; i < routes.length; i++) {
            before[i] = BackEnd.requests(routes[i]).size();
        }
        int toasts = ShadowToast.shownToastCount();
        reportRole();
        // Logged out, each of the four calls shows one toast, and the last is the login prompt.
        assertEquals(toasts + routes.length, ShadowToast.shownToastCount());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // logged in, the same calls send one request each
        LoginDialog.isLogin = true;
        // Even with a bad token each call must send its request; only the counts are checked.
        ConfigStore.getInstance(activity).put("token", "bad");
        reportRole();
        for (int i = 0; i < routes.length; i++) {
            await(requested(routes[i], before[i] + 1));
            // Equality after the wait shows one call sent exactly one request for its route.
            assertEquals(routes[i], before[i] + 1, BackEnd.requests(routes[i]).size());
        }
    }

    @Test
    public void floatIconSnapsSlidesOutAndReportsTaps() throws Exception {
        FloatState.state = 0;
        loggedIn();
        SmallFloatView icon = null;
        // Finds the icon among the views added to the activity's window; if several match, the
        // last wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof SmallFloatView) {
                icon = (SmallFloatView) view;
            }
        }
        assertNotNull(icon);
        int width = FloatState.screenWidth;
        // A drag ending 10 px left of the middle snaps to x 0, one ending 10 px right stays on the
        // right half; with a width of 480 they end at 230 and 250, and the params x follows posX
        // cast to int.
        drag(icon, width / 2 - 10);
        assertEquals(0, FloatState.posX, 0);
        assertEquals(0, icon.getParams().x);
        drag(icon, width / 2 + 10);
        assertTrue(FloatState.posX > width / 2);
        assertEquals((int) FloatState.posX, icon.getParams().x);

        // Left alone for 4 s, the icon goes to state 3 and broadcasts it.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(3, FloatState.state);
        assertEquals(3, lastBroadcast().getIntExtra("state", 0));

        // Down and up at the same point count as a tap: state 2, saved as methodType 2 and
        // broadcast with the FLOAT_STATE action.
        touch(icon, MotionEvent.ACTION_DOWN, 5);
        touch(icon, MotionEvent.ACTION_UP, 5);
        assertEquals(2, FloatState.state);
        assertEquals("2", ConfigStore.getInstance(activity).getString("methodType"));
        Intent tap = lastBroadcast();
        assertEquals(app.getPackageName() + ".FLOAT_STATE", tap.getAction());
        assertEquals(2, tap.getIntExtra("state", 0));
    }

    private LoginDialog openLogin() {
        JDSDK.Login(listener);
        return Launcher.startNext(LoginDialog.class);
    }

    private void loggedIn() throws Exception {
        int count = answers.size();
        // One-click registration logs in a new user; done once answers grow by one.
        openLogin().findViewById(R.id.jd_tv_one_click_registration).performClick();
        await(answered(count + 1));
    }

    private Intent order() throws Exception {
        JDSDK.order(6, "宝石", "60宝石", "cp1", "notify", "s1", "u1", "ext", listener);
        // Waits until the order has queued some activity start, then peeks without consuming it,
        // so startNext can still take it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).peekNextStartedActivity();
    }

    private WebViewDialog payPage() throws Exception {
        order();
        return Launcher.startNext(WebViewDialog.class);
    }

    /** Certifies the user as someone born on 1 January of that year. */
    private void certify(int year) throws Exception {
        final CertificationActivity certification = Launcher.startNext(CertificationActivity.class);
        // The content frame's first child is the form; its children 0, 1 and 2 are the name field,
        // the ID number field and the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) certification.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("110101" + year + "0101123X");
        form.getChildAt(2).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return certification.isFinishing();
            }
        });
    }

    private void assertPayResult(int code) {
        // A default of -1 makes a missing code fail the check; the amount must be the 6 passed to
        // every order.
        assertEquals(code, last().optInt("code", -1));
        assertEquals(6.0, last().optDouble("amount"), 0);
    }

    private void reportRole() {
        // One call per route of roleReportsNeedALogin, in that order.
        JDSDK.CreateRoleReport("r1", "s1", "1", "勇者");
        JDSDK.LoginReport("r1", "s1", "1", 10, "勇者", 0, 1600000000L, 1L, 0);
        JDSDK.UpGradeReport("r1", "s1", "2");
        JDSDK.ChangePlayerName("r1", "s1", "1");
    }

    private void drag(View icon, int x) {
        touch(icon, MotionEvent.ACTION_DOWN, 0);
        touch(icon, MotionEvent.ACTION_MOVE, x);
        touch(icon, MotionEvent.ACTION_UP, x);
    }

    private void touch(View view, int action, int x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast the answer brings. */
    private void click(Activity page, int id, String toast) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(id).performClick();
        await(toasted(toasts, toast));
    }

    private JSONObject last() {
        return answers.get(answers.size() - 1);
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    private void await(Callable<Boolean> done) throws Exception {
        assertTrue(Launcher.waitFor(done));
    }

    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() >= count;
            }
        };
    }

    private Callable<Boolean> toasted(final int before, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs a toast newer than before as well as the text, so an earlier toast with
                // the same text does not count.
                return ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    private Callable<Boolean> requested(final String route, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackEnd.requests(route).size() >= count;
            }
        };
    }

    private Callable<Boolean> paymentReported(final String orderNo) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject report : BackEnd.reports("api.reports.example")) {
                    if (report.optString("what").equals("payment") && orderNo.equals(report.optJSONObject("other_params").optString("ordernum"))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
