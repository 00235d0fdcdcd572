package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the button and shows the seconds left on it; when the time is up the button gets its
 * text back and is enabled again. start() must be called on the UI thread.
 */
public class CountDownButton extends CountDownTimer {

    private Button button;
    private CharSequence text;

    public CountDownButton(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
