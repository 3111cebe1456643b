/*
 * Runs a Bluetooth LE scan through the default adapter's older callback API, registering this
 * object itself as the callback so each hit goes straight to reportDevice.
 */
package com.valletra.phy_sdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class LeScanner extends BaseScanner implements BluetoothAdapter.LeScanCallback {
    private static final String tag = LeScanner.class.getSimpleName();

    public LeScanner(final Context context) {
        super(context);
    }

    @Override
    public void start() {
        BluetoothAdapter.getDefaultAdapter().startLeScan(this);
    }

    @Override
    public void stop() {
        // The scan is stopped by passing this same instance that start registered.
        BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi,
                         final byte[] advRecord) {

        reportDevice(device, rssi, advRecord);
    }
}
