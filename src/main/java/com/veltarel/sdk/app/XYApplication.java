/*
 * Application subclass that adds nothing to JDApplication.
 */
package com.veltarel.sdk.app;

import com.eldevex.jdsdk.app.JDApplication;

public class XYApplication extends JDApplication {
}
