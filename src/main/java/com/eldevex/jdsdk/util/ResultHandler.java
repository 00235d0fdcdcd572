package com.eldevex.jdsdk.util;

import android.app.Activity;

import com.eldevex.jdsdk.activity.CoolProgressBarDialog;

import org.json.JSONObject;

public class ResultHandler {

    /**
     * Dismisses the dialog and shows the server's message, on the UI thread.
     */
    public static void handleResult(final CoolProgressBarDialog dialog, final Activity activity, final JSONObject jsonObject) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                ToastUtil.showShort(activity, jsonObject.optString("message"));
            }
        });
    }
}
