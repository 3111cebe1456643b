/*
 * Runs the beacon screen from start to finish against the stubbed radio and server, then prints
 * each listed row and the URL that a tap on the first row opens. It asserts nothing, so it only
 * shows what the screen does with the beacons in the file.
 */
package com.valletra.phy_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import stubs.Air;

/**
 * The README's start: Robolectric, as the host, opens the beacon screen with an API key (-DapiKey,
 * default demo-key), the beacons of stubs/advertisements.txt advertise, and the rows it lists are
 * printed. Left out of the normal test run.
 */
public class ModalActivityStart extends BeaconTest {

    @Test
    public void start() throws Exception {
        ModalActivity activity = openScreen(System.getProperty("apiKey", "demo-key")).get();

        Air.advertiseAll("stubs/advertisements.txt");
        Air.settle();
        // Reports are held back at first: in ResolveTest nothing is reported before 2300 ms of
        // main-looper time has passed, and the list arrives after it.
        idleFor(2300);

        ListView list = activity.findViewById(R.id.beacon_list);
        System.out.println("ModalActivity lists " + list.getCount() + " beacon(s):");
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            System.out.println("  " + text(row, R.id.tvBkonPhyWebTitle) + " | " + text(row, R.id.tvBkonPhyWebDesc)
                    + " | favicon " + (((ImageView) row.findViewById(R.id.ivBkonPhywWebFavicon)).getDrawable() != null ? "shown" : "none"));
        }
        // An empty list has no row to click, so no activity is started and there is no Intent to
        // read.
        if (list.getCount() > 0) {
            list.performItemClick(row(list, 0), 0, 0);
            System.out.println("A tap on the first row opens " + shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
