package com.valletra.phy_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.valletra.phy_sdk.scan.LeScanner;
import com.valletra.phy_sdk.scan.ModernScanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Air;

public class ScanTest extends BeaconTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void rawScanReportsEachUrlBeaconAtOnce() {
        PhyWebManager manager = manager("demo-key");
        manager.startScanningForBeacons();
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        Air.advertise("AA:00:00:00:00:04", -55, Air.hex("0201061aff4c000215000102030405060708090a0b0c0d0e0f00010002c5"));

        assertEquals(2, reports.size());
        PhyWebBeacon first = last().get(0);
        PhyWebBeacon second = last().get(1);
        assertEquals("AA:00:00:00:00:01", first.address);
        assertEquals("https://beacons.example/", first.scanUrl);
        assertEquals(-21, first.txPower);
        assertEquals(-50, first.rssi);
        assertEquals(Math.pow(10, -0.6), first.distance, 1e-9);
        assertEquals("AA:00:00:00:00:02", second.address);
        assertEquals("https://phy.net/", second.scanUrl);
        assertEquals(Math.pow(10, 0.4), second.distance, 1e-9);

        // A repeat updates the known beacon, averaging the distance, and reports nothing new.
        Air.advertise("AA:00:00:00:00:01", -40, BEACONS_EXAMPLE);
        assertEquals(2, reports.size());
        assertEquals(-40, first.rssi);
        assertEquals((Math.pow(10, -0.6) + Math.pow(10, -1.1)) / 2, first.distance, 1e-9);
        // rssi 127 is no reading: the distance stays.
        Air.advertise("AA:00:00:00:00:01", 127, BEACONS_EXAMPLE);
        assertEquals((Math.pow(10, -0.6) + Math.pow(10, -1.1)) / 2, first.distance, 1e-9);
    }

    @Test
    public void urlsAreDecodedByScheme() {
        PhyWebManager manager = manager("demo-key");
        manager.startScanningForBeacons();
        String uuid = new String(Air.hex("00112233445566778899aabbccddeeff"), StandardCharsets.ISO_8859_1);
        Air.advertise("AA:00:00:00:00:11", -60, adv(EDDYSTONE, "\u0000go\u0007/a\u0001b\r"));
        Air.advertise("AA:00:00:00:00:12", -60, adv(EDDYSTONE, "\u0004" + uuid));
        Air.advertise("AA:00:00:00:00:13", -60, adv(EDDYSTONE, "\u0009unknown"));
        Air.advertise("AA:00:00:00:00:14", -60, adv(EDDYSTONE, "\u0004" + uuid.substring(0, 4)));
        // Cut short inside the frame's header: no beacon.
        Air.advertise("AA:00:00:00:00:15", -60, Arrays.copyOf(adv(EDDYSTONE, "\u0003x"), 5));

        assertEquals(Arrays.asList("http://www.go.com/a.org/b.gov",
                "urn:uuid:00112233-4455-6677-8899-aabbccddeeff", null, null), lastReported(beacon -> beacon.scanUrl));
    }

    @Test
    public void onlyUrlFramesMakeBeaconsWhereverTheyStand() {
        manager("demo-key").startScanningForBeacons();
        // An Eddystone UID frame carries no URL: the beacon waits for its URL frame.
        Air.advertise("AA:00:00:00:00:01", -50,
                Air.hex("0201060303aafe1716aafe00eb00112233445566778899aabbccddeeff0000"));
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        // A structure of 128 bytes or more (extended advertising) stands before the frame.
        byte[] longFirst = Arrays.copyOf(new byte[] {(byte) 0x8f, (byte) 0xff}, 0x90 + PHY_NET.length);
        System.arraycopy(PHY_NET, 0, longFirst, 0x90, PHY_NET.length);
        Air.advertise("AA:00:00:00:00:02", -70, longFirst);

        assertEquals(Arrays.asList("https://beacons.example/", "https://phy.net/"), lastReported(beacon -> beacon.scanUrl));
    }

    @Test
    public void stopEndsTheScanAndTheAutomaticStopComesAfter45Seconds() {
        PhyWebManager manager = manager("demo-key");
        manager.startScanningForBeacons();
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        manager.stopScanningForBeacons();

        assertFalse(platformScanning());
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("bkon.detected").setPackage(context.getPackageName())
                .putExtra("address", "AA:00:00:00:00:02")
                .putExtra("scanRecord", PHY_NET));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());

        manager.startScanningForBeacons();
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        assertEquals(2, reports.size());
        idleFor(44_000);
        assertTrue(platformScanning());
        idleFor(1_000);
        assertFalse(platformScanning());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void scannersBroadcastEveryAdvertisementAndRecordEachAddressOnce() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new BeaconActionFilter(), Context.RECEIVER_NOT_EXPORTED);

        ModernScanner modern = new ModernScanner(context);
        modern.start();
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        Air.advertise("AA:00:00:00:00:01", -52, BEACONS_EXAMPLE);
        modern.stop();
        assertFalse(platformScanning());

        LeScanner le = new LeScanner(context);
        le.start();
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("AA:00:00:00:00:02"), -60, BEACONS_EXAMPLE);
        shadowOf(Looper.getMainLooper()).idle();
        le.stop();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // A hit that comes after the scanner's context has been collected is dropped.
        WeakReference<Context> collected = new WeakReference<>(new ContextWrapper(context));
        LeScanner orphan = new LeScanner(collected.get());
        for (int i = 0; i < 100 && collected.get() != null; i++) {
            System.gc();
        }
        orphan.onLeScan(adapter.getRemoteDevice("AA:00:00:00:00:03"), -60, BEACONS_EXAMPLE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, broadcasts.size());
        Intent first = broadcasts.get(0);
        assertEquals(context.getPackageName(), first.getPackage());
        assertEquals("AA:00:00:00:00:01", first.getStringExtra("address"));
        assertEquals(-50, first.getIntExtra("rssi", 0));
        assertTrue(Arrays.equals(BEACONS_EXAMPLE, first.getByteArrayExtra("scanRecord")));
        assertEquals(-60, broadcasts.get(2).getIntExtra("rssi", 0));
        assertEquals(Arrays.asList("AA:00:00:00:00:01"), modern.getSeenAddresses());
        assertEquals(Arrays.asList("AA:00:00:00:00:02"), le.getSeenAddresses());
    }
}
