/*
 * Passes the OAID that MiitHelper reports on to XYTrack.setOAID.
 */
package com.xy.reportsdk.utils;

import com.xy.reportsdk.sdk.XYTrack;

public class AppIdsUpdaterImpl implements MiitHelper.AppIdsUpdater {

    @Override
    public void onIdsValid(String oaid) {
        XYTrack.setOAID(oaid);
    }
}
