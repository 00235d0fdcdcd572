package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.view.Window;

public class SdkInit {

    /**
     * Window setup that must run before setContentView: no title bar.
     */
    public static void init(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
