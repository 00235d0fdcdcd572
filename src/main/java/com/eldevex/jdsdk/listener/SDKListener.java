/*
 * Receives the SDK init answer on the UI thread, whatever its code.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface SDKListener {
    void onComplete(JSONObject jsonObject);
}
