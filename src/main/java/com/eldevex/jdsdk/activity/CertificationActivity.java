/*
 * Builds a two-field form in code and, on submit, sends the typed values and the stored token as a
 * GET through HttpUtil. The answer arrives on HttpUtil's worker thread and is parsed there. Only
 * the toast and finish are moved to the UI thread, since views may only be touched there.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.ResUtil;
import com.eldevex.jdsdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name form: name and ID number are sent to the back end with the login token. Finishes on
 * success, otherwise shows the server's message.
 */
public class CertificationActivity extends Activity {

    /**
     * Kept as fields because the click listener reads their text when the button is pressed, not
     * when the form is built.
     */
    private EditText etName;
    private EditText etIdNumber;

    /**
     * Lays out the name field, ID field and submit button top to bottom with no layout file. Hints
     * and the button label are string resources looked up by name through ResUtil.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etName = new EditText(this);
        etName.setHint(ResUtil.getStringId(this, "jd_certification_name_hint"));
        etIdNumber = new EditText(this);
        etIdNumber.setHint(ResUtil.getStringId(this, "jd_certification_id_hint"));
        Button btSubmit = new Button(this);
        btSubmit.setText(ResUtil.getStringId(this, "jd_submit"));
        btSubmit.setOnClickListener(onSubmit);
        layout.addView(etName);
        layout.addView(etIdNumber);
        layout.addView(btSubmit);
        setContentView(layout);
    }

    /**
     * A field initialiser, so the listener already exists when onCreate attaches it to the button.
     */
    private View.OnClickListener onSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read again on each click, so whatever token the latest login saved is the one sent.
            String token = ConfigStore.getInstance(CertificationActivity.this).getString("token");
            try {
                // Every value is URL-encoded so that characters such as & or = cannot split the
                // query. For example, the name a&b is sent as a%26b.
                String url = "http://api.sdk.example/index.php?r=user/certification&access_token=" + URLEncoder.encode(token, "utf-8") + "&name=" + URLEncoder.encode(etName.getText().toString(), "utf-8") + "&id_number=" + URLEncoder.encode(etIdNumber.getText().toString(), "utf-8");
                HttpUtil.request(url, new HttpUtil.HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        Logger.log(CertificationActivity.class, "实名认证：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both values are copied into finals so the UI-thread runnable can use
                            // them. If either key is missing, JSONException is thrown and nothing
                            // is shown.
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(CertificationActivity.this, message);
                                    // Only code 1 closes the form. Any other code leaves it open
                                    // with the server's message, so the user can correct the input
                                    // and submit again.
                                    if (code == 1) {
                                        finish();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }
    };
}
