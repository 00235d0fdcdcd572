/*
 * Places a payment order by passing every argument, unchanged and in order, to JDSDK.order, whose
 * listener receives the outcome.
 */
package com.veltarel.sdk.core;

import android.app.Activity;

import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

public class OrderHelper {

    public Callback callback;
    private Activity activity;

    public OrderHelper(Activity activity) {
        this.activity = activity;
    }

    public void createOrder(double amount, String payName, String payDesc, String orderNumber, String notifyUrl,
                            String areaID, String uid, String exInfo, SDKListener listener) {
        JDSDK.order(amount, payName, payDesc, orderNumber, notifyUrl, areaID, uid, exInfo, listener);
    }

    /**
     * Single-method callback for a string result; instances are held in the public callback field.
     */
    public interface Callback {
        void onResult(String s);
    }
}
