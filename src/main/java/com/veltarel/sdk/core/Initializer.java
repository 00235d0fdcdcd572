/*
 * Starts JDSDK with the stored activity and adapts the listener: JDSDK's SDKListener forwards the
 * init result JSON unchanged to this package's SDKListener, which the caller passes to init.
 */
package com.veltarel.sdk.core;

import android.app.Activity;

import com.eldevex.jdsdk.JDSDK;
import com.veltarel.sdk.listener.SDKListener;

import org.json.JSONObject;

public class Initializer {

    private Activity activity;

    public Initializer(Activity activity) {
        this.activity = activity;
    }

    public void init(final SDKListener listener) {
        JDSDK.init(activity, new com.eldevex.jdsdk.listener.SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                listener.onComplete(jsonObject);
            }
        });
    }
}
