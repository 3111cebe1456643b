/*
 * Walks one beacon screen through its whole life in a single test. It checks the toolbar, lists
 * two resolved beacons nearest first, and checks that a tap opens the chosen page. It then
 * triggers a refresh, which must empty the list before a new scan fills it again. Pause and resume
 * must stop and restart the platform scan, and the up button must finish the screen. Each step
 * relies on the state the step before it left.
 */
package com.valletra.phy_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.Air;

public class ModalActivityTest extends BeaconTest {

    /**
     * The -70 dBm beacon is advertised first, so the nearest-first order checked later comes from
     * distance and not from arrival order. settle runs the resolve and favicon tasks, and idleFor
     * moves past the hold on reports.
     */
    private static void scanTwoBeacons() throws Exception {
        Air.advertise("AA:00:00:00:00:02", -70, PHY_NET);
        Air.advertise("AA:00:00:00:00:01", -50, BEACONS_EXAMPLE);
        Air.settle();
        idleFor(2300);
    }

    @Test
    public void theScreenListsNearbyBeaconsAndOpensTheTappedOne() throws Exception {
        ActivityController<ModalActivity> controller = openScreen("demo-key");
        ModalActivity activity = controller.get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ActionBar bar = activity.getSupportActionBar();
        assertNotNull(bar);
        // The title is hidden, but the up arrow is shown. The end of the test clicks that arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = activity.findViewById(R.id.beacon_list);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        assertTrue(list.isShown() && refresh.isShown());

        scanTwoBeacons();
        assertEquals(2, list.getCount());
        // Row 0 is the -50 dBm beacon, although it was advertised second.
        View nearest = row(list, 0);
        assertEquals("Beacons Example", text(nearest, R.id.tvBkonPhyWebTitle));
        assertEquals("The maker of the beacons around you", text(nearest, R.id.tvBkonPhyWebDesc));
        assertNotNull(((ImageView) nearest.findViewById(R.id.ivBkonPhywWebFavicon)).getDrawable());
        assertEquals("Phy Net", text(row(list, 1), R.id.tvBkonPhyWebTitle));

        list.performItemClick(nearest, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://beacons.example/", opened.getDataString());

        // Swipe to refresh empties the list and scans again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read through reflection. If the library renamed that field, this lookup would fail.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(0, list.getCount());
        // The spinner is already off as soon as the refresh call returns, so the screen does not
        // wait for the new scan to end it.
        assertFalse(refresh.isRefreshing());
        scanTwoBeacons();
        assertEquals(2, list.getCount());

        // Scanning runs only while the screen is in front.
        controller.pause();
        // platformScanning checks whether any callback is still registered with the shadow
        // scanner. So pause must unregister the screen's callback, and resume must register it
        // again.
        assertFalse(platformScanning());
        controller.resume();
        assertTrue(platformScanning());

        // The toolbar holds its navigation button as an ImageButton child. The loop keeps the last
        // one it finds.
        ImageButton up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = (ImageButton) toolbar.getChildAt(i);
            }
        }
        up.performClick();
        // isFinishing becomes true only once finish has been called, so the up button must end the
        // screen.
        assertTrue(activity.isFinishing());
    }
}
