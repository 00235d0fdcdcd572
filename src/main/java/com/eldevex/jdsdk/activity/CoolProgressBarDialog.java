/*
 * Builds the dialog in code through two factory methods, which also show it and arm a timer on the
 * main looper. The timer runnable and the overridden dismiss share one Handler, so whichever comes
 * first wins. An early dismiss removes the pending runnable, and the runnable calls the superclass
 * dismiss rather than the override.
 */
package com.eldevex.jdsdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message. Once shown it dismisses itself after the given time and
 * calls the time-out listener; dismissing it earlier cancels that.
 */
public class CoolProgressBarDialog extends Dialog {

    public interface OnTimeOutListener {
        void onTimeOut(CoolProgressBarDialog dialog);
    }

    /**
     * Bound to the main looper, so the time-out runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnTimeOutListener onTimeOutListener;
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes straight to Dialog.dismiss, skipping the override below, then tells the
            // listener.
            CoolProgressBarDialog.super.dismiss();
            onTimeOutListener.onTimeOut(CoolProgressBarDialog.this);
        }
    };

    public CoolProgressBarDialog(Context context) {
        super(context);
    }

    public static CoolProgressBarDialog createProgressDialog(Context context, long time, OnTimeOutListener listener) {
        return createMsgProgressDialog(context, null, time, listener);
    }

    public static CoolProgressBarDialog createMsgProgressDialog(Context context, String message, long time, OnTimeOutListener listener) {
        CoolProgressBarDialog dialog = new CoolProgressBarDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        if (message != null) {
            TextView textView = new TextView(context);
            textView.setText(message);
            layout.addView(textView);
        }
        dialog.setContentView(layout);
        // Not cancelable, so the back key cannot close it; only dismiss or the time-out ends it.
        dialog.setCancelable(false);
        dialog.onTimeOutListener = listener;
        dialog.show();
        // Posted after show, so the time counts from when the dialog appears. For example, a time
        // of 10000 fires ten seconds later unless dismiss runs first.
        dialog.handler.postDelayed(dialog.timeOutRunnable, time);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Removing the pending time-out first keeps the listener from firing for a dialog the
        // caller has already closed.
        handler.removeCallbacks(timeOutRunnable);
        super.dismiss();
    }
}
