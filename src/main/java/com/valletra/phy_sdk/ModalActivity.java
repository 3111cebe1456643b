/*
 * Shows nearby beacons in a list under a toolbar and opens a tapped beacon's destination URL
 * through an ACTION_VIEW intent. onCreate wires the toolbar, the list adapter and pull-to-refresh,
 * reads an API key from the launching intent and builds a PhyWebManager with it. onResume starts a
 * scan and registers a listener that pushes each found list into the adapter, and onPause stops
 * the scan. The adapter alone holds the rows shown by the ListView, and it changes them only
 * through replaceBeacons or clearBeacons, both of which then notify the view.
 */
package com.valletra.phy_sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModalActivity extends AppCompatActivity {

    private static final String TAG = ModalActivity.class.getSimpleName();


    private String apiKey;

    private PhyWebManager phyWebManager;
    private BeaconListAdapter beaconAdapter;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Looks up the tapped row by its position in the adapter, casts it to PhyWebBeacon and fires
     * an ACTION_VIEW intent for its destinationUrl, a field that parseMetadata fills from the
     * resolver response.
     */
    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    PhyWebBeacon pwb = (PhyWebBeacon) beaconAdapter.getItem(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pwb.destinationUrl));
                    startActivity(intent);
                }
            };


    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_modal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is hidden and the up arrow is shown, but the navigation listener below simply
        // calls finish instead of navigating to a parent screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // If the launching intent has no such extra, getStringExtra yields null and that null is
        // passed on to the manager.
        apiKey = getIntent().getStringExtra(PhyWebManager.EXTRAS_API_KEY);

        beaconAdapter = new BeaconListAdapter(this);
        ListView beaconList = findViewById(R.id.beacon_list);
        beaconList.setAdapter(beaconAdapter);
        beaconList.setOnItemClickListener(itemClickListener);

        refreshLayout = findViewById(R.id.swiperefresh);
        // A refresh stops scanning, empties the list, hides the spinner at once instead of waiting
        // for results, then restarts the scan so that new results fill the adapter through the
        // listener set in startBeaconScan. phyWebManager is read only when a refresh fires, so
        // creating it at the end of onCreate is early enough.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                phyWebManager.stopScanningForBeacons();
                beaconAdapter.clearBeacons();
                refreshLayout.setRefreshing(false);
                phyWebManager.startScanningForBeaconsModal();
            }
        });

        phyWebManager = new PhyWebManager(this,apiKey);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Start the scan using the helper method.
        startBeaconScan();
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Scanning runs only between onResume and onPause, and onResume calls startBeaconScan
        // again, so each return to the foreground starts a new scan.
        phyWebManager.stopScanningForBeacons();
    }


    /**
     * Starts a modal scan and installs a new listener on each call. Found beacons replace the
     * whole list, while onRefreshBeaconData only redraws the rows already held.
     */
    private void startBeaconScan() {

        phyWebManager.startScanningForBeaconsModal();
        phyWebManager.setPhyWebListener(new PhyWebManager.OnPhyWebListener() {

            @Override
            public void onPhyWebBeaconsFound(List beaconList) {

                beaconAdapter.replaceBeacons(beaconList);
            }

            @Override
            public void onRefreshBeaconData() {

                beaconAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The Adapter for handling beacons in a ListView.
     */
    private class BeaconListAdapter extends BaseAdapter {

        /**
         * Untyped list whose items getView and the click listener cast to PhyWebBeacon.
         */
        private ArrayList beacons;
        private Context context;
        private LayoutInflater inflater;


        public BeaconListAdapter(Context context) {

            this.context = context;

            this.inflater = LayoutInflater.from(context);

            beacons = new ArrayList();
        }


        /**
         * Clears and then copies in, so the shown list always matches the latest collection passed
         * in, duplicates included.
         */
        public void replaceBeacons(Collection newBeacons) {

            beacons.clear();
            beacons.addAll(newBeacons);
            notifyDataSetChanged();
        }


        public void clearBeacons() {

            beacons.clear();
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {

            return beacons.size();
        }


        @Override
        public Object getItem(int position) {

            return beacons.get(position);

        }


        @Override
        public long getItemId(int position) {

            // The row id is just the position, so a given id can point to a different beacon after
            // replaceBeacons.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PhyWebBeacon pwb = (PhyWebBeacon) beacons.get(position);

            // Each call inflates a new row from listitem_modal.
            convertView = inflater.inflate(R.layout.listitem_modal, null);

            TextView titleLabel = convertView.findViewById(R.id.tvBkonPhyWebTitle);
            titleLabel.setText(pwb.title);
            TextView descLabel = convertView.findViewById(R.id.tvBkonPhyWebDesc);
            descLabel.setText(pwb.description);

            // The favicon stays null until its load task finishes, so until then the image view
            // keeps whatever the layout sets.
            if (pwb.favicon != null) {

                ImageView faviconImage = convertView.findViewById(R.id.ivBkonPhywWebFavicon);
                faviconImage.setImageBitmap(pwb.favicon);
            }

            return convertView;
        }
    }

}
