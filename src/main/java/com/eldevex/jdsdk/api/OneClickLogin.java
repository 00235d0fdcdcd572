package com.eldevex.jdsdk.api;

import android.app.Activity;

import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The two registration ways; both end in LoginApi's login path with isRegist true.
 */
public class OneClickLogin {

    /**
     * One-click registration: the back end makes a new account and answers its password too.
     */
    public static void login(final Activity activity, String gameId, String packageId, final LoginListener listener, final CoolProgressBarDialog dialog) {
        try {
            register(activity, "http://api.sdk.example/index.php?r=user/quickregister&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8"), listener, dialog);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login of a phone number the back end has just verified; it makes the account if none.
     */
    public static void loginByPhone(final Activity activity, String phone, String gameId, String packageId, final LoginListener listener, final CoolProgressBarDialog dialog) {
        try {
            register(activity, "http://api.sdk.example/index.php?r=user/phonelogin&phone=" + URLEncoder.encode(phone, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8"), listener, dialog);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static void register(final Activity activity, String url, final LoginListener listener, final CoolProgressBarDialog dialog) {
        HttpUtil.request(url, new HttpUtil.HttpCallback() {
            @Override
            public void onResponse(String result) {
                LoginApi.onLoginResult(activity, result, null, true, listener, dialog);
            }
        });
    }
}
