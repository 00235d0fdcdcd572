/*
 * Receives the back end's answer once a login has succeeded.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface LoginListener {
    void onLogin(JSONObject loginJsonObject);
}
