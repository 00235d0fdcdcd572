/*
 * Reads the Google advertising id by binding to the Play services identifier service and making
 * one raw binder call. The caller must be on a worker thread: getBinder blocks until
 * onServiceConnected puts the binder in the queue, and that callback arrives on the main thread.
 * The id is read from the reply parcel, and the service is unbound whatever the outcome. A missing
 * Play Store makes getPackageInfo throw, and that exception reaches the caller.
 */
package com.alteto.reportsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdFetcher {
    /**
     * Reads the Google advertising id from Play services; on the main thread a message is returned instead.
     */
    public static String getAdvertisingId(Context context) throws Exception {
        String adId = "";
        //Ensuring Non-MainThread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            adId = "Cannot call in the main thread, You must call in the other thread";
            return adId;
        }
        PackageManager pm = context.getPackageManager();
        // Used only as a presence check. NameNotFoundException is thrown when the package is
        // absent.
        pm.getPackageInfo("com.android.vending", 0);
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // When binding fails, the method returns "" without waiting.
        boolean bindSuccess = context.bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
        if (bindSuccess) {
            try {
                AdvertisingInterface adInterface = new AdvertisingInterface(
                        connection.getBinder());
                adId = adInterface.readId();
            } finally {
                // Unbinds even when the binder call throws, so the connection is not left open.
                context.unbindService(connection);
            }
        }
        return adId;
    }

    private static final class AdvertisingConnection implements
            ServiceConnection {
        /**
         * Allows a single take, since the queue receives at most one binder.
         */
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(
                1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Capacity 1 means a second connect would block this callback until the first
                // binder is taken.
                this.queue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved)
                throw new IllegalStateException();
            this.retrieved = true;
            // Waits with no timeout until the service connects.
            return this.queue.take();
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String readId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // The descriptor must match the remote interface, or the service rejects the call.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the remote side wrote before the id string is read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }
}
