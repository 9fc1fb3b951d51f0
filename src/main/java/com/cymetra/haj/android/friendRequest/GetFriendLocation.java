/*
 * Loads friends' positions from a server in the background and drops a map marker for each one.
 * doInBackground posts pid and hash as a multipart form to params[0] and reads back a JSON array
 * of pid and latlong entries. It turns each entry into a PLACE_newer using the locally stored name
 * and the decrypted MeliCode. The places list, map and markers list all come from the caller and
 * are filled in place, so the caller sees the new places and markers directly. onPostExecute then
 * adds one marker per place and centers the camera on the first.
 */
package com.cymetra.haj.android.friendRequest;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.database.PersonInfo;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;
import com.cymetra.haj.android.util.Convert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetFriendLocation extends AsyncTask<String, Void, List<PLACE_newer>> {
    Activity context;
    GoogleMap map = null;
    /**
     * Caller-owned list; each new marker is appended to it.
     */
    List<Marker > markers;
    /**
     * This initial empty list is replaced by the caller's list in the constructor, so new places
     * are appended to whatever that list already holds.
     */
    List<PLACE_newer> places= new ArrayList<>();
    //constants for url connection
    public static String twoHyphens = "--";
    public static String boundary = "------------------------7da24f2e50046";
    public static String lineEnd = "\r\n";

    /**
     * Same multipart POST as the friend request task but carrying only pid and hash, with hash
     * closing the body. Returns the reply lines joined together, or null on any failure.
     */
    public String getUrlBytes(String urlSpec, String pid, String hash) {
        String result = null;
        URL url = null;
        try {
            url = new URL(urlSpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (connection == null)
            return null;

        DataOutputStream dos = null;
        try {

            //***** make into connection                                                *****
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            dos = new DataOutputStream(connection.getOutputStream());
            //***** add fields                                                          *****
            addFormField(dos, "pid", pid);
            addFormField(dos, "hash", hash, true);

            connection.getResponseCode();
            connection.getResponseMessage().toString();
            DataInputStream inStream = null;
            try {
                inStream = new DataInputStream(connection.getInputStream());
                String str = "";
                String strFinalResult = "";

                // Lines are concatenated without separators, and each one is logged.
                while ((str = inStream.readLine()) != null) {
                    strFinalResult = strFinalResult + str;
                    Log.e("Tag", "SOF Server Response" + str);
                }
                result = strFinalResult;
                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            dos.flush();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static void addFormField(DataOutputStream outputStream, String fieldName, String fieldValue) {
        addFormField(outputStream, fieldName, fieldValue, false);
    }

    /**
     * Writes one form part and, with iEnd, the closing delimiter; write errors are logged and
     * swallowed.
     */
    public static void addFormField(DataOutputStream outputStream, String fieldName, String fieldValue, boolean iEnd) {
        try {
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(fieldValue);
            outputStream.writeBytes(lineEnd);

            if (iEnd) {
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
            }
        } catch (Exception e) {
            Log.i("error", e.toString());
        }
    }

    public String getUrlString(String urlSpec, String pid, String hash) {
        try {
            return getUrlBytes(urlSpec, pid, hash);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    public GetFriendLocation(Activity context, GoogleMap map, List<Marker > markers, List<PLACE_newer> places) {
        this.context = context;
        this.map = map;
        this.markers = markers;
        this.places = places;
    }

    /**
     * Expects params in the order URL, pid, hash. A null or empty reply returns the caller's list
     * unchanged. A bad array, a missing key or a failed conversion returns null, and any places
     * already added in this run stay in the shared list.
     */
    @Override
    protected List<PLACE_newer> doInBackground(String... params) {
        try {
            SchemaHelper sch = new SchemaHelper(context);
            String jSon = this.getUrlBytes(params[0], params[1], params[2]);

            if (jSon != null && !jSon.isEmpty()) {
                JSONArray p = new JSONArray(jSon);
                for (int i = 0; i < p.length(); i++) {
                    PersonInfo info = sch.getPerson(p.getJSONObject(i).getString("pid"));
                    // latlong is parsed by Convert.stringToLatlng; the same converter later
                    // receives "lat,lon" rebuilt from the strings stored below.
                    LatLng latlng = Convert.stringToLatlng(p.getJSONObject(i).getString("latlong"));
                    PLACE_newer place = new PLACE_newer();
                    place.setType("place");
                    try {
                        // A decryption failure only leaves the description unset; the place is
                        // still added.
                        place.setDescription(AES.decrypt(com.cymetra.haj.android.util.Constants.AES_KEY, com.cymetra.haj.android.util.Constants.AES_IV, info.MeliCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The id is the entry's index in this reply, for example 0 for the first
                    // entry.
                    place.setId(i);
                    place.setLat(Double.toString(latlng.latitude));
                    place.setLon(Double.toString(latlng.longitude));
                    place.setTitle(info.Name + " " + info.Family);
                    places.add(place);

                }
            }
            // Returns the shared list itself, including any places it held before this run.
            return places;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Adds a marker for every place in the result, including ones the list held before, tagged
     * with its index in that list; the tag matches the place id only when the list started empty.
     * A null result or any failure is printed and stops further markers, but markers already added
     * remain.
     */
    @Override
    protected void onPostExecute(List<PLACE_newer> result) {
        super.onPostExecute(result);
        try {
            int i=0;
            for (PLACE_newer u : result) {
                // The position is rebuilt from the stored strings, for example lat "1.5" and lon
                // "2.5" give "1.5,2.5"; the marker is the default pin at a fixed hue of 210
                // degrees.
                Marker m = map.addMarker(new MarkerOptions().position(Convert.stringToLatlng(u.getLat()+","+u.getLon())).icon(BitmapDescriptorFactory.defaultMarker((float) 210)));
                m.setTag(i);
                markers.add(m);
                // Only the first marker moves the camera: it jumps to that place, starts a
                // zoom-in, then animates to zoom level 18 over 2000 milliseconds.
                if(i==0)
                {
                    map.moveCamera(CameraUpdateFactory.newLatLng(Convert.stringToLatlng(u.getLat()+","+u.getLon())));
                    // Zoom in, animating the camera.
                    map.animateCamera(CameraUpdateFactory.zoomIn());
                    // Zoom to street level 18, animating over two seconds
                    map.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
