package com.valletra.phy_sdk.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Subclasses run the platform scan and pass every hit to reportDevice. While the context lives,
 * each hit becomes an app-local broadcast, and each address is recorded once.
 */
public abstract class BaseScanner {
    private static final String tag = BaseScanner.class.getSimpleName();

    /**
     * Held weakly so the scanner does not keep the context alive. getContext returns null once it
     * has been collected.
     */
    private final WeakReference contextRef;
    private final ArrayList seenAddresses = new ArrayList();

    public BaseScanner(Context context) {
        this.contextRef = new WeakReference( context );
    }

    public abstract void start();
    public abstract void stop();

    protected void reportDevice(BluetoothDevice device, int rssi, byte[] advRecord) {
        // A hit that comes after the context has been collected has nowhere to go and is dropped.
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("bkon.detected");
        // With a package set, only receivers in this app get the broadcast.
        intent.setPackage(context.getPackageName());
        intent.putExtra("address", device.getAddress());
        intent.putExtra("rssi", rssi);
        intent.putExtra("scanRecord", advRecord);


        ArrayList seen = getSeenAddresses();
        // Scan callbacks may arrive on other threads, so the check and the add share the list's
        // lock. The list only grows.
        synchronized (seen) {
            String address = device.getAddress();
            if (!seen.contains(address)) {
                Log.v(tag, "new device detected");
                seen.add(address);
            }
        }

        // Sent for every report, whether or not the address was new.
        context.sendBroadcast(intent);
    }

    public final ArrayList getSeenAddresses() {
        return seenAddresses;
    }

    protected final Context getContext() {
        return (Context) this.contextRef.get();
    }
}
