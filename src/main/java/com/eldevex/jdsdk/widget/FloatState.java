package com.eldevex.jdsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.eldevex.jdsdk.util.ConfigStore;

/**
 * Where the floating icon is and what state it is in (2 tapped, 3 slid out). show adds it to an
 * activity's window, hide takes it away again.
 */
public class FloatState {

    public static float posX;
    public static float posY;
    public static int screenWidth;
    public static int state;
    private static SmallFloatView smallFloatView;

    public static void show(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        smallFloatView = new SmallFloatView(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = SmallFloatView.imageWidth;
        params.height = SmallFloatView.imageHeight;
        params.x = (int) posX;
        params.y = (int) posY;
        smallFloatView.setParams(params);
        activity.getWindowManager().addView(smallFloatView, params);
        smallFloatView.scheduleSnap();
    }

    public static void hide(Activity activity) {
        if (smallFloatView != null) {
            activity.getWindowManager().removeView(smallFloatView);
            smallFloatView = null;
        }
    }

    public static void saveState(Context context) {
        ConfigStore.getInstance(context).put("methodType", String.valueOf(state));
    }

    /**
     * Forgets the position, so the next show puts the icon back at the top left.
     */
    public static void clearState(Context context) {
        posX = 0;
        posY = 0;
    }

    public static void notifyState(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".FLOAT_STATE");
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }
}
