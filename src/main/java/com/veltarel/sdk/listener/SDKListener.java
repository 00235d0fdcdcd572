/*
 * Single-method callback interface that hands a JSONObject to its implementer, so a lambda can
 * implement it.
 */
package com.veltarel.sdk.listener;

import org.json.JSONObject;

public interface SDKListener {

    void onComplete(JSONObject params);

}
