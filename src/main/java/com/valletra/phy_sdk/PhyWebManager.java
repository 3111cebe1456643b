/*
 * Scans for BLE beacons for a fixed 45-second window, decodes the URL carried in each new beacon's
 * advertisement, and hands beacons to a listener either directly or after metadata resolution.
 * Scan results arrive as broadcasts caught by beaconReceiver, which feeds onDeviceDetected; that
 * keeps the beacons list, estimates distance from signal strength and, in metadata modes, starts
 * resolution through resolveMetadata. A startup delay holds reports back, then reportBeacons sends
 * a nearest-first batch, after which resolved beacons are reported one by one. Reports are
 * de-duplicated by destination URL and filtered by range and by a filter type fetched once from a
 * remote SDK config at construction.
 */
package com.valletra.phy_sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.valletra.phy_sdk.scan.BaseScanner;
import com.valletra.phy_sdk.scan.LeScanner;
import com.valletra.phy_sdk.scan.ModernScanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class PhyWebManager {

    private static final String LOG_TAG = PhyWebManager.class.getSimpleName();

    /* SCAN Extras */
    public static final String EXTRAS_API_KEY = "BKON_API_KEY";

    final private Context context;

    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    /**
     * Guards startScan and stopScan so the receiver is registered and the scanner started at most
     * once per scan session.
     */
    private Boolean scanning;
    private BaseScanner scanner;

    /**
     * Every beacon seen this session, one entry per address; reset by startScan.
     */
    private ArrayList beacons;
    /**
     * Cumulative list handed to the listener on each report; in scan mode 0 it is replaced by a
     * snapshot of beacons each time a new beacon is added.
     */
    private ArrayList foundBeacons;
    /**
     * Destination URLs already reported, so two beacons resolving to the same URL are reported
     * only once per session.
     */
    private ArrayList reportedUrls;
    private OnPhyWebListener listener;
    /**
     * False during the startup delay; while false, resolved beacons wait in beacons and are picked
     * up by reportBeacons when the delay ends.
     */
    private Boolean reportReady;
    /**
     * Defaults to true and is read once per startScan, so it must be set before a scan starts to
     * take effect.
     */
    private Boolean delayedView;

    /* SDK */
    private String appId;
    private String deviceId;
    private String userId;
    /**
     * Rebuilt by buildQueryParams whenever the user id or tags change, and passed to each beacon's
     * metadata resolution.
     */
    private String queryParams;
    private HashMap tags;
    // 0: report beacons directly, 1: resolve metadata, 2: modal (also resolves metadata)
    private int scanMode;
    /**
     * Null until the config fetch succeeds; null or ALL lets every beacon through, any other value
     * keeps only beacons whose scan URL contains the fixed host string.
     */
    private String filterType;

    public PhyWebManager(Context context, String apiKey) {
        this.context = context;
        this.appId = apiKey;
        this.scanning = false;

        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        this.tags = new HashMap();

        // Missing BLE support or Bluetooth service is only logged; construction continues and
        // bluetoothAdapter may stay null.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(LOG_TAG, context.getResources().getString(R.string.ble_not_supported));
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            Log.e(LOG_TAG, context.getResources().getString(R.string.no_bluetooth_manager));
        }

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (bluetoothAdapter == null) {
            Log.e(LOG_TAG, context.getResources().getString(R.string.no_bluetooth_adapter));
        }

        // new Handler() binds to the calling thread's Looper, so the manager must be constructed
        // on a thread that has one, such as the main thread.
        handler = new Handler();
        buildQueryParams();

        delayedView = true;
        // Scans started before this fetch completes see a null filterType and accept all beacons.
        new FilterFetchTask().execute(new String[0]);
    }

    public void startScanningForBeacons() {
        // onDeviceDetected reads the mode for each new beacon, and startScan does nothing while
        // already scanning, so a change during a scan affects only beacons found afterwards.
        this.scanMode = 0;
        startScan();
    }

    public void startScanningForBeaconsWithMetadata() {
        this.scanMode = 1;
        startScan();
    }

    public void startScanningForBeaconsModal() {
        this.scanMode = 2;
        startScan();
    }

    public void setDelayedView(boolean delayedView) {
        this.delayedView = delayedView;
    }

    /**
     * Runs once per session after the startup delay: reports every beacon already resolved, then
     * lets later resolutions report immediately.
     */
    private void onDelayElapsed() {
        reportBeacons();
        reportReady = true;
    }

    /* State-based */
    private void startScan() {

        // A second call while scanning is ignored, so the running session keeps its lists and
        // timers.
        if (!scanning) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later the receiver is registered as not exported, so other
                // apps cannot send to it.
                context.registerReceiver(beaconReceiver, new BeaconActionFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(beaconReceiver, new BeaconActionFilter());
            }

            // Fresh lists mean a new session reports beacons and URLs again even if an earlier
            // session already reported them.
            beacons = new ArrayList();
            foundBeacons = new ArrayList();
            reportedUrls = new ArrayList();

            reportReady = true;
            if (delayedView) {
                reportReady = false;
                // Posted on its own Handler, so the removeCallbacksAndMessages call below does not
                // cancel it; a stop and restart within 2.3 s leaves the earlier delay pending, and
                // it still calls onDelayElapsed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDelayElapsed();
                    }
                }, 2300);
            }

            scanning = true;

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                scanner = new LeScanner(context);
            } else {
                scanner = new ModernScanner(context);
            }

            scanner.start();

            // Stops scanning after 45 seconds.
            handler.removeCallbacksAndMessages(null);
            // The previous session's stop timer was cleared first, so a restart gets a full window
            // instead of being cut short.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanningForBeacons();
                }
            }, 45000);

        }
    }

    public void stopScanningForBeacons() {
        stopScan();
    }

    /* State-based */
    private void stopScan() {
        if (scanning) {
            // Kept inside the scanning guard because unregisterReceiver throws for a receiver that
            // is not registered.
            context.unregisterReceiver(beaconReceiver);

            scanning = false;
            // The scanner is dropped so the next startScan builds a new one; a pending auto-stop
            // timer later finds scanning false and does nothing.
            scanner.stop();
            scanner = null;
        }
    }

    /* SDK Methods */
    private void buildQueryParams() {
        // Rebuilt from scratch on every call; appId and deviceId are inserted unencoded while the
        // user id and tags go through Uri.encode.
        queryParams = "phy_app_id=" + appId;
        queryParams += "&phy_device_id=" + deviceId;
        if (userId != null) queryParams += "&phy_user_id=" + Uri.encode(userId);

        // Tag order follows HashMap iteration and is unspecified; with appId A, deviceId D and tag
        // color=red the result is phy_app_id=A&phy_device_id=D&color=red. Each value is cast to
        // String, so every tag value must be a String.
        Set set = tags.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String key = (String) me.getKey();
            Object value = me.getValue();
            queryParams += "&" + Uri.encode(key) + "=" + Uri.encode((String) value);
        }

    }

    /**
     * A null id is ignored, so an id once set cannot be cleared here.
     */
    public void addUserId(String userId) {
        if (userId != null) {
            this.userId = userId;
            buildQueryParams();
        }
    }

    public void setValueForTag(String tagName, String tagValue) {
        tags.put(tagName, tagValue);
        buildQueryParams();
    }

    public void removeTag(String tagName) {
        tags.remove(tagName);
        buildQueryParams();
    }

    /**
     * Returns the live map: edits made through it do not rebuild queryParams until the next
     * setValueForTag, removeTag or addUserId call.
     */
    public final HashMap allTags() {
        return tags;
    }

    /* PhyWebWeb Delegate */
    public interface OnPhyWebListener {
        /**
         * Receives the cumulative list of reported beacons, not only the newly added one.
         */
        public void onPhyWebBeaconsFound(List phyBeaconList);

        public void onRefreshBeaconData();
    }

    public void setPhyWebListener(OnPhyWebListener listener) {
        this.listener = listener;
    }

    /**
     * Runs for every advertisement, so a beacon is handled as new at most once per session and
     * later sightings only refine its distance.
     */
    private void onDeviceDetected(String address, byte[] scanRecord, int rssi) {

        Boolean isKnown = false;
        PhyWebBeacon discoveredBeacon;

        Iterator beaconsIterator = beacons.iterator();

        while (beaconsIterator.hasNext()) {

            PhyWebBeacon thisBeacon = (PhyWebBeacon) beaconsIterator.next();

            if (thisBeacon.address.equals(address)) {
                thisBeacon.rssi = rssi;
                updateDistance(thisBeacon);
                isKnown = true;
                break;
            }
        }

        if (isKnown == false) {

            // Advertisements without a matching frame are dropped without being stored, so they
            // are parsed again on every sighting.
            byte[] serviceData = extractFrame(scanRecord);

            if (serviceData != null) {

                // The frame copy starts at the structure's length byte, so byte 5 is the transmit
                // power and the URL begins at index 6.
                String scanUrl = decodeUri(serviceData, 6);

                discoveredBeacon = new PhyWebBeacon(context, scanMode);

                discoveredBeacon.address = address;
                discoveredBeacon.scanUrl = scanUrl;
                discoveredBeacon.rssi = rssi;
                discoveredBeacon.txPower = serviceData[5];
                updateDistance(discoveredBeacon);

                beacons.add(discoveredBeacon);

                // With no listener set nothing is reported or resolved, so in modes 1 and 2
                // beacons found before setPhyWebListener are never resolved.
                if (listener != null) {
                    if (scanMode == 0) {
                        // Mode 0 skips range and filter checks and sends a snapshot of all beacons
                        // each time a new one appears.
                        foundBeacons = new ArrayList(beacons);
                        if (listener != null) {
                            listener.onPhyWebBeaconsFound(foundBeacons);
                        }
                    } else if (scanMode == 1 || scanMode == 2) {
                        resolveMetadata(discoveredBeacon);
                    }
                }
            }
        }
    }

    /**
     * Sorts beacons nearest first, appends every qualifying, not yet reported beacon to
     * foundBeacons, then makes one listener call with the whole list.
     */
    private void reportBeacons() {

        synchronized (beacons) {
            if (beacons.size() > 0) {

                // Beacons whose destination URL is still null stay in the sorted list but fail the
                // check below.
                Collections.sort(beacons, new Comparator() {
                    public int compareDistance(PhyWebBeacon p1, PhyWebBeacon p2) {
                        return Double.compare(p1.getDistance(), p2.getDistance());
                    }

                    @Override
                    public int compare(Object p1, Object p2) {
                        return compareDistance((PhyWebBeacon) p1, (PhyWebBeacon) p2);
                    }
                });

                Iterator beaconsIterator = beacons.iterator();

                while (beaconsIterator.hasNext()) {
                    PhyWebBeacon thisBeacon = (PhyWebBeacon) beaconsIterator.next();

                    // A beacon qualifies once its destination URL is known and not yet reported,
                    // it lies within its requested range and it passes filterType; the same test
                    // is applied in resolveMetadata.
                    if (!reportedUrls.contains(thisBeacon.destinationUrl)
                            && thisBeacon.destinationUrl != null
                            && isInRange(thisBeacon)
                            && (filterType == null
                            || filterType.equals("ALL")
                            || (thisBeacon.scanUrl.contains("//beacons.example")))
                            ) {
                        reportedUrls.add(thisBeacon.destinationUrl);
                        foundBeacons.add(thisBeacon);
                    }
                }

                if (foundBeacons.size() > 0 && listener != null) {
                    listener.onPhyWebBeaconsFound(foundBeacons);
                }
            }
        }
    }

    /**
     * Registers the resolution callback on the beacon, then starts resolution with the current
     * query string.
     */
    private void resolveMetadata(final PhyWebBeacon beaconToAdd) {

        beaconToAdd.setPhyBeaconListener(new PhyWebBeacon.PhyBeaconListener() {
            @Override
            public void onBeaconResolved(PhyWebBeacon resolvedBeacon) {

                // Before the delay ends reportReady is false and the beacon is skipped here; it
                // stays in beacons and reportBeacons picks it up, so early results come out sorted
                // by distance.
                if (reportReady
                        && !reportedUrls.contains(resolvedBeacon.destinationUrl)
                        && resolvedBeacon.destinationUrl != null
                        && isInRange(resolvedBeacon)
                        && (filterType == null
                        || filterType.equals("ALL")
                        || (resolvedBeacon.scanUrl.contains("//beacons.example")))
                        ) {

                    reportedUrls.add(resolvedBeacon.destinationUrl);
                    foundBeacons.add(resolvedBeacon);

                    if (listener != null) {
                        listener.onPhyWebBeaconsFound(foundBeacons);
                    }
                }
            }

            @Override
            public void onFaviconChanged() {
                if (listener != null) {
                    listener.onRefreshBeaconData();
                }
            }

        });

        beaconToAdd.resolveForMetadata(queryParams);
    }

    /**
     * Reads one digit after phy_web_range= in the destination URL: 0 allows distances up to 0.25,
     * 1 up to 0.60 and 2 any distance, while a URL without the marker is always in range.
     */
    private boolean isInRange(PhyWebBeacon beacon) {
        String rangePrefix = "phy_web_range=";
        int rangeIdx = beacon.destinationUrl.indexOf(rangePrefix);
        if (rangeIdx > 0) {
            // Only one character is read; for example phy_web_range=1 with distance 0.5 is in
            // range, and with 0.7 it is not.
            int range = Integer.parseInt(beacon.destinationUrl.substring(rangeIdx + rangePrefix.length(), rangeIdx + rangePrefix.length() + 1));
            if (range == 2) return true;
            // A negative distance always passes.
            if (beacon.distance < 0.0) return true;

            return (range == 0 && beacon.distance <= 0.25) || (range == 1 && beacon.distance <= 0.60);
        }
        return true;
    }

    /**
     * Estimates distance from transmit power and RSSI and smooths it by averaging with the
     * previous estimate.
     */
    private void updateDistance(PhyWebBeacon beacon) {
        int rssi = beacon.rssi;
        // These two RSSI values leave the distance unchanged.
        if (rssi == 127 || rssi == 128) {
            return;
        }

        double previousDistance = beacon.distance;

        // For example txPower -20 and rssi -70 give d = (-20 + 70 - 41) / 20 = 0.45 and dx =
        // 10^0.45 ≈ 2.82.
        double d =  (beacon.txPower - rssi - 41.0) / 20.0;
        double dx = Math.pow(10.0, d);
        // A previous distance of 0.0 marks the first reading, which is taken as is; later readings
        // average, e.g. 2.82 and a previous 1.00 give 1.91.
        beacon.distance = (previousDistance == 0.0) ? dx : (dx + previousDistance) / 2.0;
    }

    /* Utilities */
    private byte[] extractFrame(final byte[] scanRecord) {
        // Walks the advertisement's length-prefixed structures for one whose type byte and first
        // service bytes match either signature, and returns a copy of that whole structure
        // including its length byte; any out-of-bounds read or other exception yields null.
        try {
            Boolean frameFound = false;
            int length = 0;
            int i = 0;
            int recordLength = scanRecord.length;

            do {
                length = scanRecord[i] & 0xff;
                if (scanRecord[i + 1] == 0x16) {
                    // The first signature also requires a specific frame byte after the service
                    // bytes; the second matches on the service bytes alone.
                    if (scanRecord[i + 2] == (byte) 0xaa && scanRecord[i + 3] == (byte) 0xfe && scanRecord[i + 4] == 0x10) {
                        frameFound = true;
                        break;
                    } else if (scanRecord[i + 2] == (byte) 0xd8 && scanRecord[i + 3] == (byte) 0xfe) {
                        frameFound = true;
                        break;
                    }
                }
                // Skips the length byte plus the structure's length; a zero length still advances
                // by one, so the loop always moves forward.
                i += length + 1;
            } while (i <= recordLength);

            if (frameFound == true) {
                // For a structure with length 10 at index i this copies 11 bytes, from the length
                // byte through the last data byte.
                return Arrays.copyOfRange(scanRecord, i, i + length + 1);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The byte at pos selects a scheme prefix, then the rest is either expanded suffixes and
     * characters or a 16-byte UUID; no remaining bytes give an empty string and an unknown scheme
     * gives null.
     */
    private static String decodeUri(byte[] advData, int pos) {
        if (advData.length == pos) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        if (pos < advData.length) {
            // The signed byte is widened to an int key, so codes above 0x7f become negative and
            // never match.
            byte prefixCode = advData[pos++];
            String uriPrefix = (String) SCHEME_PREFIXES.get(prefixCode);

            if (uriPrefix != null) {
                builder.append(uriPrefix);

                if (URLUtil.isNetworkUrl(uriPrefix)) {
                    return decodeUriSuffixes(advData, pos, builder);
                } else if ("urn:uuid:".equals(uriPrefix)) {
                    return decodeUrnUuid(advData, pos, builder);
                }
            }

            Log.w(LOG_TAG, "decodeUri unknown Uri scheme code=" + prefixCode);
        }

        return null;
    }

    private static String decodeUriSuffixes(byte[] advData, int pos, StringBuilder builder) {
        while (pos < advData.length) {
            byte suffixCode = advData[pos++];
            String uriSuffix = (String) DOMAIN_SUFFIXES.get(suffixCode);

            if (uriSuffix != null) {
                builder.append(uriSuffix);
            } else {
                builder.append((char) suffixCode);
            }
        }

        return builder.toString();
    }

    /**
     * Reads the next 16 bytes as two big-endian longs and formats them as a UUID; fewer than 16
     * bytes return null and extra bytes are ignored.
     */
    private static String decodeUrnUuid(byte[] advData, int pos, StringBuilder builder) {
        long msb, lsb;
        ByteBuffer buf = ByteBuffer.wrap(advData);
        buf.order(ByteOrder.BIG_ENDIAN);

        try {
            buf.position(pos);
            msb = buf.getLong();
            lsb = buf.getLong();
        } catch (BufferUnderflowException e) {
            Log.w(LOG_TAG, "decodeUrnUuid BufferUnderflowException!");
            return null;
        }

        builder.append(new UUID(msb, lsb).toString());
        return builder.toString();
    }

    /**
     * Only the detected action is acted on; broadcasts without a scan record are ignored.
     */
    private final BroadcastReceiver beaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("bkon.detected".equals(action)) {
                String address = intent.getStringExtra("address");
                int rssi = intent.getIntExtra("rssi", -99);
                byte[] scanRecord = intent.getByteArrayExtra("scanRecord");
                if (scanRecord != null) {
                    onDeviceDetected(address, scanRecord, rssi);
                }

            } else if ("bkon.gone".equals(action)) {

            }
        }
    };

    /**
     * GETs the app's SDK config and returns the body, the HTTP status code as text for any non-200
     * response, or an empty string when an exception is caught. The stream is closed in finally,
     * and a failure while closing is the only IOException that escapes.
     */
    private String fetchSdkConfig(String... urls) throws IOException {
        InputStream is = null;

        int len = 500;

        try {
            URL url = new URL("https://my.beacons.example/api/v2/apps/" + appId + "/sdk?apiKey=YOUR_API_KEY");
            Log.v(LOG_TAG, "GetFilterType - url: " + url.getPath());
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setUseCaches(false);

            conn.connect();
            int response = conn.getResponseCode();
            // For example a 404 returns 404, which parseFilterType skips because it is not longer
            // than four characters.
            if (response != HttpsURLConnection.HTTP_OK) {
                return Integer.toString(response);
            }

            is = conn.getInputStream();

            return readIt(is, len);

        } catch (Exception e) {
            String exceptionMessage = e.getLocalizedMessage();
            Log.d("InputStream", exceptionMessage);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return "";
    }

    /**
     * Reads the whole stream as UTF-8; len only sets the chunk size, so bodies longer than 500
     * characters are still read in full.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder builder = new StringBuilder();
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    /**
     * Runs fetchSdkConfig off the main thread and applies the result in onPostExecute, which
     * AsyncTask runs on the main thread, so filterType is written there.
     */
    private class FilterFetchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestFilterType((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseFilterType((String) result);
        }

        protected String requestFilterType(String... url) {
            try {
                return fetchSdkConfig(url);
            } catch (IOException e) {
                // This message is not JSON, so parseFilterType leaves filterType unchanged.
                return "Unable to retrieve beacon info. URL may be invalid.";
            }
        }

        protected void parseFilterType(String result) {
            System.out.println(result);
            try {
                Log.v(LOG_TAG, "GetFilterType, result: " + result);
                // Results of four characters or fewer, such as status codes or an empty string,
                // are skipped; invalid JSON or a missing filterType key also leave the field as it
                // was.
                if (result.length() > 4) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("filterType")) {
                        filterType = json.getString("filterType");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the first URL byte to a scheme; codes outside 0x00 to 0x04 make decodeUri return null.
     */
    private static final SparseArray SCHEME_PREFIXES = new SparseArray() {{
        put(0x00, "http://www.");
        put(0x01, "https://www.");
        put(0x02, "http://");
        put(0x03, "https://");
        put(0x04, "urn:uuid:");
    }};

    /**
     * Codes 0x00 to 0x06 expand to a suffix with a trailing slash and 0x07 to 0x0d to the same
     * suffix without one; any other byte is copied as a character.
     */
    private static final SparseArray DOMAIN_SUFFIXES = new SparseArray() {{
        put(0x00, ".com/");
        put(0x01, ".org/");
        put(0x02, ".edu/");
        put(0x03, ".net/");
        put(0x04, ".info/");
        put(0x05, ".biz/");
        put(0x06, ".gov/");
        put(0x07, ".com");
        put(0x08, ".org");
        put(0x09, ".edu");
        put(0x0a, ".net");
        put(0x0b, ".info");
        put(0x0c, ".biz");
        put(0x0d, ".gov");
    }};

}
