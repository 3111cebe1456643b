/*
 * Matches the detected and gone beacon broadcasts that PhyWebManager's receiver handles.
 */
package com.valletra.phy_sdk;

import android.content.IntentFilter;

public class BeaconActionFilter extends IntentFilter {

    public BeaconActionFilter() {
        addAction("bkon.detected");
        addAction("bkon.gone");
    }

}
