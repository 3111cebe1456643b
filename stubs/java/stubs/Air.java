/*
 * Stand-in for the radio and the beacons in the air. It hands advertisements to the scan that the
 * code started, through Robolectric's Bluetooth shadows, as the platform's scanner would; a scan
 * that was stopped gets nothing. stubs/advertisements.txt lists the beacons of the README's start,
 * one a line: address, rssi and the advertisement's bytes in hex.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class Air {

    private Air() {
    }

    public static void advertise(String address, int rssi, byte[] advertisement) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every running scan gets every advertisement, whatever filters or settings it was started
        // with. The platform's BluetoothLeScanner, by contrast, delivers only results that match a
        // scan's filters.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertisement),
                            rssi, SystemClock.elapsedRealtimeNanos()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advertiseAll(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] fields = line.trim().split("\\s+");
            if (!line.startsWith("#") && fields.length == 3) {
                advertise(fields[0], Integer.parseInt(fields[1]), hex(fields[2]));
            }
        }
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Lets the background tasks run out: each round waits for the tasks queued so far, then runs
     * what they posted to the main thread, which may queue the next (a resolve, then its favicon).
     */
    public static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> queuedSoFar = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(queuedSoFar);
            queuedSoFar.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
