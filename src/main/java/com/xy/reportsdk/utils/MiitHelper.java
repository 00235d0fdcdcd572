package com.xy.reportsdk.utils;

import android.content.Context;

import com.alteto.reportsdk.util.Logger;
import com.bun.miitmdid.core.IdSupplier;

/**
 * Asks the device-id service for the OAID and hands it to the updater.
 */
public class MiitHelper {

    private final AppIdsUpdater mAppIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        mAppIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        String oaid = IdSupplier.getOAID(context);
        Logger.log(MiitHelper.class, "oaid：" + oaid);
        mAppIdsUpdater.onIdsValid(oaid);
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
