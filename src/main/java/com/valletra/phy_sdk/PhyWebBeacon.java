/*
 * Holds one scanned beacon's signal readings and the web metadata resolved for its URL.
 * resolveForMetadata builds a JSON body from scanUrl, rssi and txPower and posts it to a resolve
 * service on a background AsyncTask. On the UI thread, parseMetadata copies the first metadata
 * entry into the public fields, then notifyResolved tells the listener and, when scanType is 2,
 * starts a second task that downloads the favicon and hands it to setFavicon. The listener must be
 * set through setPhyBeaconListener before a resolve finishes, or its callbacks are skipped.
 */
package com.valletra.phy_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhyWebBeacon {
    private static final String TAG = PhyWebBeacon.class.getSimpleName();

    public String address;
    public int rssi;
    public int txPower;
    public double distance;
    /**
     * This is the URL sent for resolving, and resolveForMetadata does nothing while it is null.
     */
    public String scanUrl;
    /**
     * This field and the metadata fields below stay null until parseMetadata reads a successful
     * response.
     */
    public String destinationUrl;
    public String jsonLd;
    public String faviconUrl;
    public Bitmap favicon;
    public String title;
    public String description;
    private PhyBeaconListener listener;
    private Context context;
    /**
     * Only the value 2 makes notifyResolved start a favicon download.
     */
    private int scanType;

    public PhyWebBeacon(Context context, int scanType) {
        this.context = context;
        this.scanType = scanType;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Wraps a single entry in an objects array, with rssi and txPower written as decimal strings.
     * For example, url U with rssi -70 and txPower -20 gives
     * {"objects":[{"url":U,"rssi":"-70","txpower":"-20"}]}. Returns null if building the JSON
     * throws.
     */
    private JSONObject buildRequestBody(String url) {
        try {
            JSONObject uriData = new JSONObject();
            uriData.put("url", url);

            uriData.put("rssi", Integer.toString(this.rssi));
            uriData.put("txpower", Integer.toString(this.txPower));
            JSONArray array = new JSONArray();
            array.put(uriData);
            JSONObject rawBody = new JSONObject();
            rawBody.put("objects", array);
            return rawBody;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resolveForMetadata(String parameters) {
        Log.v(TAG, "parameters: " + parameters);
        if (scanUrl != null) {
            Log.v(TAG, "UriData: " + scanUrl);
            String url = scanUrl;
            // add parameters to phy.net urls
            if (scanUrl.startsWith("http://phy.net") || scanUrl.startsWith("https://phy.net")) {
                if (!scanUrl.contains("?")) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += parameters;
            }
            Log.v(TAG, "url: " + url);


            // json body is something like { "objects": [{"url"="http://..."}]}
            JSONObject body = buildRequestBody(url);
            // The request runs off the UI thread, and its result comes back through onPostExecute
            // on the UI thread.
            MetadataResolveTask task = new MetadataResolveTask();
            task.execute(body.toString());
        }
    }

    private void notifyResolved() {

        // The favicon download starts before the listener is told of the resolve. It finishes
        // later and is reported on its own through onFaviconChanged.
        if (scanType == 2){
            // load favicon
            FaviconLoadTask faviconLoadTask = new FaviconLoadTask(favicon);
            faviconLoadTask.execute(faviconUrl);
        }
        if (listener != null) {
            listener.onBeaconResolved(this);
        }
    }

    private void setFavicon(Bitmap favicon) {
        this.favicon = favicon;
        if (listener != null) {
            listener.onFaviconChanged();
        }
    }

    public void setPhyBeaconListener(PhyBeaconListener listener) {
        this.listener = listener;
    }

    public interface PhyBeaconListener {
        void onBeaconResolved(PhyWebBeacon beacon);

        void onFaviconChanged();
    }

    /**
     * Downloads and decodes the image at the given URL in the background. A failed download or
     * undecodable data yields null, and that null is still passed to setFavicon.
     */
    private class FaviconLoadTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap favicon;

        public FaviconLoadTask(Bitmap favicon) {
            this.favicon = favicon;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap result = null;
            try {
                URL imageUrl = new URL(url[0]);
                try (InputStream in = imageUrl.openStream()) {
                    result = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(Bitmap result) {
            deliverFavicon(result);
        }

        protected void deliverFavicon(Bitmap result) {
            this.favicon = result;
            setFavicon(result);
        }
    }

    private class MetadataResolveTask extends AsyncTask<String, Void, String> {
        HttpURLConnection conn;

        @Override
        protected String doInBackground(String... body) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL("https://url-caster.appspot.com/resolve-scan");
                conn = (HttpURLConnection) url.openConnection();
                // Output must be enabled before getOutputStream can send a request body.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");


                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(body[0]);
                // The writer is closed so the body is fully sent before the response stream is
                // opened.
                osw.close();

                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String inputLine;

                while ((inputLine = reader.readLine()) != null) {
                    builder.append(inputLine);
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
            return builder.toString();
        }

        protected void onPostExecute(String result) {
            parseMetadata(result);
        }

        /**
         * An empty result is ignored, and only the first metadata entry is used. A missing url,
         * title, icon or description key makes getString throw; the exception is caught and
         * notifyResolved is not called, but fields assigned before the missing key keep their new
         * values.
         */
        protected void parseMetadata(String result) {
            try {
                Log.v(TAG, "metadata: "+result);
                if (result != null && result.length() > 0) {
                    JSONObject jsonRes = new JSONObject(result);
                    JSONArray metadata = jsonRes.getJSONArray("metadata");

                    if (metadata.length() > 0) {
                        JSONObject firstMetadata = metadata.getJSONObject(0);
                        destinationUrl = firstMetadata.getString("url");
                        title = firstMetadata.getString("title");
                        faviconUrl = firstMetadata.getString("icon");
                        description = firstMetadata.getString("description");
                        // json-ld may be an object or an array, and either is stored as its JSON
                        // text. If neither is present, jsonLd keeps its previous value.
                        JSONObject jsonObj = firstMetadata.optJSONObject("json-ld");
                        if (jsonObj != null) {
                            jsonLd = jsonObj.toString();
                            Log.v(TAG, "jsonLd: "+jsonLd);
                        } else {
                            JSONArray jsonArray = firstMetadata.optJSONArray("json-ld");
                            if (jsonArray != null) {
                                jsonLd = jsonArray.toString();
                                Log.v(TAG, "jsonLd: "+jsonLd);
                            }
                        }
                        notifyResolved();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
