/*
 * Runs a Bluetooth LE scan through the default adapter's BluetoothLeScanner in low-latency mode,
 * using one inner callback that forwards each result's device, signal strength and raw
 * advertisement bytes to reportDevice.
 */
package com.valletra.phy_sdk.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

@TargetApi( android.os.Build.VERSION_CODES.LOLLIPOP )
public class ModernScanner extends BaseScanner {
    private static final String tag = ModernScanner.class.getSimpleName();
    ScanResultCallback callback;

    public ModernScanner(final Context context) {
        super(context);
        // One callback object is created per scanner so that stop can hand over the same instance
        // that start registered.
        callback = new ScanResultCallback();
    }

    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            reportDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    @Override
    public void start() {

        ScanSettings scanSettings =
                new ScanSettings.Builder().setScanMode(
                        ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        // A null filter list puts no filter on the scan, so results from every advertiser in range
        // are reported.
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(null, scanSettings, callback);
    }

    @Override
    public void stop() {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(callback);

    }
}
