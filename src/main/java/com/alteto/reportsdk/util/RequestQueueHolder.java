package com.alteto.reportsdk.util;

import android.content.Context;

import com.alteto.reportsdk.http.RequestQueue2;
import com.alteto.reportsdk.http.toolbox.RequestQueueFactory;

public class RequestQueueHolder {

    private static RequestQueue2 requestQueue;

    /**
     * Double-checked lazy creation; the context passed on the first call builds the queue, and
     * later contexts are ignored. The field is not volatile.
     */
    public static RequestQueue2 getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                if (requestQueue == null) {
                    requestQueue = RequestQueueFactory.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }
}
