package com.alteto.reportsdk.util;

import android.content.Context;

import com.xy.reportsdk.http.RequestQueue;
import com.xy.reportsdk.http.toolbox.HodoHttp;

public class RequestQueueHolder {

    private static volatile RequestQueue requestQueue;

    /**
     * Double-checked lazy creation; the context passed on the first call builds the queue, and
     * later contexts are ignored. The field is volatile, so no thread sees a half-built queue.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                if (requestQueue == null) {
                    requestQueue = HodoHttp.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }
}
