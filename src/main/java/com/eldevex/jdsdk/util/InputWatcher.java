/*
 * Each builder attaches one TextWatcher to its fields and keeps them in an array. On any change it
 * checks every field and reports the result to the one static listener, so setListener must run
 * before typing starts.
 */
package com.eldevex.jdsdk.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.listener.InputStateListener;

/**
 * Tells the listener, on every text change, whether all watched fields are filled. The listener is
 * static, so the last one set hears every builder's fields.
 */
public class InputWatcher {

    private static InputStateListener mListener;

    public static void setListener(InputStateListener listener) {
        mListener = listener;
    }

    public static class InputWatcherBuilder {

        /**
         * Set by watch, and read by the watcher on every change; a second call to watch replaces
         * the group that is checked.
         */
        private EditText[] editTexts;

        public InputWatcherBuilder(Button button) {
        }

        public void watch(EditText... editTexts) {
            this.editTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(textWatcher);
            }
        }

        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Starts true, and any empty field clears it. For example, a filled name with an
                // empty password gives false.
                boolean filled = true;
                for (EditText editText : editTexts) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        filled = false;
                    }
                }
                // Reported after every edit, even when the filled state has not changed.
                mListener.onStateChanged(filled);
            }
        };
    }
}
