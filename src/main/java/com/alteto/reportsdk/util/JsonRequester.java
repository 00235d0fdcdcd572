package com.alteto.reportsdk.util;

import android.content.Context;

import com.alteto.reportsdk.http.HodoError;
import com.alteto.reportsdk.http.Request2;
import com.alteto.reportsdk.http.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequester {

    /**
     * The body is json serialized as UTF-8. Both success and error are passed to
     * callback.onResult.
     */
    public static void postJson(Context context, String url, final JSONObject json, final Callback<JSONObject> callback) {
        RequestQueueHolder.getRequestQueue(context).add(new JsonRequest(url, json, new Request2.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResult(response);
            }
        }, new Request2.ErrorListener() {
            @Override
            public void onErrorResponse(HodoError error) {
                // An error is passed on only if its toString parses as JSON; otherwise the
                // callback is never called.
                if (error != null) {
                    try {
                        String errorJsonStr = error.toString();
                        JSONObject json = new JSONObject(errorJsonStr);
                        callback.onResult(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return json.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

        });

    }

    public interface Callback<T> {
        void onResult(T t);
    }

}
