/*
 * Builds a tip text and a close button in code, with both labels looked up by name in string
 * resources. The button only finishes the activity, which returns to whatever started it.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevex.jdsdk.util.ResUtil;

/**
 * Shows the anti-addiction tip with a close button.
 */
public class TipsActivity extends Activity {

    /**
     * There is no layout file, so the whole view tree is made in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTips = new TextView(this);
        tvTips.setText(ResUtil.getStringId(this, "jd_tips_anti_addiction"));
        Button btClose = new Button(this);
        btClose.setText(ResUtil.getStringId(this, "jd_close"));
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(tvTips);
        layout.addView(btClose);
        setContentView(layout);
    }
}
