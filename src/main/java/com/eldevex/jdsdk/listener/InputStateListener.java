/*
 * Callback telling whether a group of watched input fields are all filled.
 */
package com.eldevex.jdsdk.listener;

public interface InputStateListener {
    void onStateChanged(boolean enabled);
}
