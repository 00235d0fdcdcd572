/*
 * Loads the pay page in a WebView and exposes a PayInterface to its JavaScript. A call from the
 * page and the back key both end in sdkListener.onPayResult followed by finish. The listener is a
 * static field, so it must be set before the activity starts, and only the latest one set gets the
 * result.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.listener.PayListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pay page of the order in extras "order" and "session". The page reports its result
 * through jdsdk.payResult(json); back cancels (code 0). Either way sdkListener hears it on the UI
 * thread and the activity finishes.
 */
public class WebViewDialog extends Activity {

    /**
     * Static so the code that starts the activity can set it without passing it through the
     * intent; it is not cleared when the activity finishes.
     */
    public static PayListener sdkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript must be enabled, or the page could not call jdsdk.payResult.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // jdsdk is the name the page's scripts use to reach payResult.
        webView.addJavascriptInterface(new PayInterface(), "jdsdk");
        setContentView(webView);
        try {
            // order and session are URL-encoded so their characters cannot break the query string.
            String url = "https://api.gamesdk.example/index.php?r=order/pay&order_no=" + URLEncoder.encode(getIntent().getStringExtra("order"), "utf-8") + "&session=" + URLEncoder.encode(getIntent().getStringExtra("session"), "utf-8");
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object the page reaches as "jdsdk". payResult is called on a WebView thread.
     */
    public class PayInterface {
        /**
         * Without this annotation, page scripts cannot see the method on API 17 and above.
         */
        @JavascriptInterface
        public void payResult(String json) {
            Logger.log(WebViewDialog.class, "payResult：" + json);
            try {
                final JSONObject jsonObject = new JSONObject(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkListener.onPayResult(jsonObject);
                        finish();
                    }
                });
            } catch (JSONException e) {
                // Text that is not JSON is only printed. The page stays open and the listener
                // hears nothing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                JSONObject cancelJson = new JSONObject();
                cancelJson.put("code", 0);
                cancelJson.put("message", "cancel");
                sdkListener.onPayResult(cancelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
