package com.eldevex.jdsdk.api;

import android.app.Activity;

import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.MetaDataUtil;
import com.eldevex.jdsdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {

    public static boolean isReported = false;

    /**
     * Login with user name and password; remember keeps the password for the login page.
     */
    public static void loginByAccount(final Activity activity, String username, final String password, String gameId, String packageId, final LoginListener listener, final CoolProgressBarDialog dialog, final boolean remember) {
        try {
            String url = "http://api.sdk.example/index.php?r=user/login&username=" + URLEncoder.encode(username, "utf-8") + "&password=" + URLEncoder.encode(password, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8");
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(String result) {
                    onLoginResult(activity, result, remember ? password : null, false, listener, dialog);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login with an access_token the back end gave (a verified phone that has an account).
     */
    public static void loginByToken(final Activity activity, String token, final LoginListener listener, final CoolProgressBarDialog dialog) {
        String gameId = MetaDataUtil.getMetaData(activity, "JDAppId");
        String packageId = MetaDataUtil.getMetaData(activity, "JDChannelId");
        try {
            String url = "http://api.sdk.example/index.php?r=user/tokenlogin&access_token=" + URLEncoder.encode(token, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8");
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(String result) {
                    onLoginResult(activity, result, null, false, listener, dialog);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one path every login answer takes, on the HTTP thread. On code 1 it saves the token, the
     * user name and the password given by the caller or the answer (removed when none is), then on the UI thread marks the
     * user logged in, closes the dialog and the login page and hands the answer to the listener.
     * Otherwise it closes the dialog and shows the server's message.
     */
    static void onLoginResult(final Activity activity, String result, String password, final boolean regist, final LoginListener listener, final CoolProgressBarDialog dialog) {
        Logger.log(LoginApi.class, "登录结果 received");
        try {
            final JSONObject jsonObject = new JSONObject(result);
            final String message = jsonObject.getString("message");
            if (jsonObject.getInt("code") == 1) {
                JSONObject data = jsonObject.getJSONObject("result");
                final String username = data.getString("username");
                ConfigStore configStore = ConfigStore.getInstance(activity);
                configStore.put("token", data.getString("access_token"));
                configStore.put("username", username);
                if (data.has("password")) {
                    password = data.getString("password");
                }
                if (password != null) {
                    configStore.put("password", password);
                } else {
                    configStore.remove("password");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginDialog.listUsername.contains(username)) {
                            LoginDialog.listUsername.add(username);
                        }
                        LoginDialog.isLogin = true;
                        LoginDialog.isRegist = regist;
                        dialog.dismiss();
                        LoginDialog.Instance.finish();
                        listener.onLogin(jsonObject);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.showShort(activity, message);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
