/*
 * Sends one JSON request through the shared queue from RequestQueueHolder and passes both outcomes
 * to a single Callback. A success hands over the response object. An error is converted to JSON
 * when possible, or null otherwise. getBody sends the json argument as the request body.
 */
package com.alteto.reportsdk.util;

import android.content.Context;

import com.xy.reportsdk.http.HodoError;
import com.xy.reportsdk.http.Response;
import com.xy.reportsdk.http.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequester {

    public static void postJson(Context context, String url, final JSONObject json, final Callback<JSONObject> callback) {
        RequestQueueHolder.getRequestQueue(context).add(new JsonObjectRequest(url, json, new Response.SuccessListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                callback.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(HodoError error) {
                // An error is passed on as JSON if its toString parses as JSON; otherwise the
                // callback gets null.
                if (error != null) {
                    try {
                        callback.onResult(new JSONObject(error.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The json argument becomes the body, encoded as UTF-8.
                    return json.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

        });

    }

    /**
     * Receives the response on success, or the converted error or null on failure.
     */
    public interface Callback<T> {
        void onResult(T t);
    }

}
