package com.valletra.phy_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Air;
import stubs.StubServer;

public class ResolveTest extends BeaconTest {
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Test
    public void metadataIsHeldForTheDelayedViewThenReportedNearestFirst() throws Exception {
        manager("demo-key").startScanningForBeaconsWithMetadata();
        Air.advertise("AA:00:00:00:00:03", -60, EXAMPLE_ORG);
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        Air.settle();
        assertTrue(reports.isEmpty());

        idleFor(2300);
        assertEquals(Arrays.asList("AA:00:00:00:00:01", "AA:00:00:00:00:03"), lastReported(beacon -> beacon.address));
        PhyWebBeacon nearest = last().get(0);
        assertEquals("https://beacons.example/", nearest.destinationUrl);
        assertEquals("Beacons Example", nearest.title);
        assertEquals("The maker of the beacons around you", nearest.description);
        assertEquals("https://beacons.example/icon.png", nearest.faviconUrl);
        assertEquals("{\"@type\":\"Organization\",\"name\":\"Beacons Example\"}", nearest.jsonLd);
        assertEquals("[{\"@type\":\"Museum\"},{\"@type\":\"Event\"}]", last().get(1).jsonLd);

        // After the delay a resolved beacon is reported at once.
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        Air.settle();
        assertEquals(2, reports.size());
        assertEquals("Phy Net", last().get(2).title);
    }

    @Test
    public void modalScanAlsoDownloadsEachFavicon() throws Exception {
        manager("demo-key").startScanningForBeaconsModal();
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        Air.settle();
        idleFor(2300);

        PhyWebBeacon beacon = last().get(0);
        assertEquals(24, beacon.favicon.getWidth());
        assertEquals(1, refreshes);
    }

    @Test
    public void tagsAndIdsTravelWithPhyNetUrls() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        PhyWebManager manager = manager("demo-key");
        manager.setDelayedView(false);
        manager.addUserId("visitor-7");
        manager.setValueForTag("color", "red");
        manager.setValueForTag("size", "L");
        manager.removeTag("size");
        assertEquals(Collections.singletonMap("color", "red"), manager.allTags());

        manager.startScanningForBeaconsWithMetadata();
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        Air.settle();
        assertEquals("https://phy.net/?phy_app_id=demo-key&phy_device_id=device-1&phy_user_id=visitor-7&color=red",
                last().get(0).destinationUrl);
        assertEquals("https://beacons.example/", last().get(1).destinationUrl);
    }

    @Test
    public void theAppsFilterTypeKeepsOnlyItsOwnBeacons() throws Exception {
        List<List<String>> reported = new ArrayList<>();
        for (String apiKey : new String[] {"partner-key", "unknown-key"}) {
            PhyWebManager manager = manager(apiKey);
            manager.setDelayedView(false);
            Air.settle();
            manager.startScanningForBeaconsWithMetadata();
            Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
            Air.advertise("AA:00:00:00:00:03", -60, EXAMPLE_ORG);
            Air.settle();
            manager.stopScanningForBeacons();
            reported.add(lastReported(beacon -> beacon.address));
        }
        assertEquals(Arrays.asList(Arrays.asList("AA:00:00:00:00:01"),
                Arrays.asList("AA:00:00:00:00:01", "AA:00:00:00:00:03")), reported);
    }

    @Test
    public void outOfRangeRepeatedAndIncompleteAnswersAreLeftOut() throws Exception {
        PhyWebManager manager = manager("demo-key");
        manager.setDelayedView(false);
        manager.startScanningForBeaconsWithMetadata();
        // 0.79 m is beyond range 0 (0.25 m) and range 1 (0.60 m); 0.08 m and 0.45 m are within them.
        Air.advertise("AA:00:00:00:00:21", -60, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=0"));
        Air.advertise("AA:00:00:00:00:22", -40, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=0"));
        Air.advertise("AA:00:00:00:00:23", -55, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=1"));
        Air.advertise("AA:00:00:00:00:24", -60, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=1&far"));
        // Range 2 has no limit.
        Air.advertise("AA:00:00:00:00:25", -90, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=2"));
        // The page has no description, so the answer lacks a required field.
        Air.advertise("AA:00:00:00:00:26", -40, adv(EDDYSTONE, "\u0001example\u0001bare.html"));
        // A destination already reported is left out.
        Air.advertise("AA:00:00:00:00:27", -40, adv(EDDYSTONE, "\u0003beacons.example/?phy_web_range=0"));
        Air.settle();

        assertEquals(Arrays.asList("AA:00:00:00:00:22", "AA:00:00:00:00:23", "AA:00:00:00:00:25"), lastReported(beacon -> beacon.address));
    }
}
