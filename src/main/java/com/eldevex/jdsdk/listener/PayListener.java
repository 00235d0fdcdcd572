/*
 * Receives a pay result, either the page's JSON or a cancel.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface PayListener {
    void onPayResult(JSONObject jsonObject);
}
