package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.widget.FloatState;

import org.json.JSONObject;

public class LoginService {

    /**
     * Opens the login page (the account page when a user name is saved). A login shows the float
     * over the given activity, then reaches the listener.
     */
    public static void login(final Activity activity, final LoginListener listener) {
        LoginDialog.mLoginListener = new LoginListener() {
            @Override
            public void onLogin(JSONObject loginJsonObject) {
                FloatState.show(activity);
                listener.onLogin(loginJsonObject);
            }
        };
        Intent intent = new Intent(activity, LoginDialog.class);
        if (!TextUtils.isEmpty(ConfigStore.getInstance(activity).getString("username"))) {
            intent.putExtra("isLogin", false);
        }
        activity.startActivity(intent);
    }
}
