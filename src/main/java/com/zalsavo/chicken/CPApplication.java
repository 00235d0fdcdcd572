/*
 * Application subclass that only runs XYApplication's own onCreate.
 */
package com.zalsavo.chicken;

import com.veltarel.sdk.app.XYApplication;

public class CPApplication extends XYApplication{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
