package com.valletra.phy_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import stubs.StubServer;

/**
 * What the tests and the start share: a manager made as an app makes one, with a listener that
 * records each report, and the beacon screen opened as an app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeaconTest {
    static final int EDDYSTONE = 0xFEAA;
    static final int URI_BEACON = 0xFED8;
    static final byte[] BEACONS_EXAMPLE = adv(EDDYSTONE, "\u0003beacons.example/");
    static final byte[] EXAMPLE_ORG = adv(EDDYSTONE, "\u0001example\u0001");
    static final byte[] PHY_NET = adv(URI_BEACON, "\u0003phy\u0003");

    final List<List<PhyWebBeacon>> reports = new ArrayList<>();
    int refreshes;

    PhyWebManager manager(String apiKey) {
        PhyWebManager manager = new PhyWebManager(RuntimeEnvironment.getApplication(), apiKey);
        manager.setPhyWebListener(new PhyWebManager.OnPhyWebListener() {
            @Override
            public void onPhyWebBeaconsFound(List beacons) {
                reports.add(new ArrayList<PhyWebBeacon>(beacons));
            }

            @Override
            public void onRefreshBeaconData() {
                refreshes++;
            }
        });
        return manager;
    }

    List<PhyWebBeacon> last() {
        return reports.get(reports.size() - 1);
    }

    /** One field of each beacon in the last report, or none before the first report. */
    List<String> lastReported(Function<PhyWebBeacon, String> field) {
        List<String> values = new ArrayList<>();
        for (PhyWebBeacon beacon : reports.isEmpty() ? Collections.<PhyWebBeacon>emptyList() : last()) {
            values.add(field.apply(beacon));
        }
        return values;
    }

    /** An advertisement: flags, then the service's frame with txPower -21 and the encoded URL (scheme code first). */
    static byte[] adv(int service, String encodedUrl) {
        byte[] head = {2, 1, 6, (byte) (encodedUrl.length() + 5), 0x16, (byte) service, (byte) (service >> 8),
                (byte) (service == EDDYSTONE ? 0x10 : 0), -21};
        byte[] advertisement = new byte[head.length + encodedUrl.length()];
        System.arraycopy(head, 0, advertisement, 0, head.length);
        for (int i = 0; i < encodedUrl.length(); i++) {
            advertisement[head.length + i] = (byte) encodedUrl.charAt(i);
        }
        return advertisement;
    }

    static ActivityController<ModalActivity> openScreen(String apiKey) throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra(PhyWebManager.EXTRAS_API_KEY, apiKey);
        return Robolectric.buildActivity(ModalActivity.class, intent).setup();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean platformScanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
