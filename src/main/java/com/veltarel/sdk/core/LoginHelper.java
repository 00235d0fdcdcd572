/*
 * Starts a JDSDK login; the caller's listener goes straight through and receives the login result.
 */
package com.veltarel.sdk.core;

import android.app.Activity;

import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

public class LoginHelper {

    private Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void login(SDKListener listener) {
        JDSDK.Login(listener);
    }
}
