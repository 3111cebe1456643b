package com.valletra.phy_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.Air;
import stubs.StubServer;

/**
 * The README's start: Robolectric, as the host, opens the beacon screen with an API key (-DapiKey,
 * default demo-key), the beacons of stubs/advertisements.txt advertise, and the rows it lists are
 * printed. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ModalActivityStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra(PhyWebManager.EXTRAS_API_KEY, System.getProperty("apiKey", "demo-key"));
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();

        Air.advertiseAll("stubs/advertisements.txt");
        Air.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));

        ListView list = activity.findViewById(R.id.beacon_list);
        System.out.println("ModalActivity lists " + list.getCount() + " beacon(s):");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvBkonPhyWebTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tvBkonPhyWebDesc)).getText()
                    + " | favicon " + (((ImageView) row.findViewById(R.id.ivBkonPhywWebFavicon)).getDrawable() != null ? "shown" : "none"));
        }
        if (list.getCount() > 0) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            System.out.println("A tap on the first row opens " + shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
