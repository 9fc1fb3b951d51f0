/*
 * Posts pid, target and hash as a multipart form off the main thread, then opens MainActivity for
 * navigation toward the location the server returns. The init task carries the activity, the
 * target and the caller's current location; doInBackground calls getUrlString, which delegates to
 * getUrlBytes, and onPostExecute builds the Intent on the UI thread. getUrlBytes writes each part
 * through addFormField with the shared boundary constants and returns the reply text, or null on
 * URL, connection or read failures.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.util.Convert;
import com.cymetra.haj.android.util.MapHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetLocation {

    public static String boundary = "------------------------7da24f2e50046";
    public static String twoHyphens = "--";
    public static String lineEnd = "\r\n";


    /**
     * Execute with url, pid and hash; target and currentLocation come from the constructor rather
     * than the argument list.
     */
    public static class init extends AsyncTask<String,Void,String> {

        private Activity context;
        private MapHelper.target target = null;
        /**
         * Passed through unchanged as the currentLocation extra of the started activity.
         */
        private String currentLocation = null;

        public init(Activity context, MapHelper.target target,String currentLocation){
            this.context = context;
            this.target = target;
            this.currentLocation = currentLocation;
        }

        @Override
        protected String doInBackground(String... strings) {
            try{

                String url = strings[0];
                String pid = strings[1];
                String hash = strings[2];

                GetLocation getLocation = new GetLocation();
                return getLocation.getUrlString(url,pid,hash,target);
            }
            catch (Exception ex){
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(context != null){
                // The reply goes to conversion with no null, empty or "-1" check; any exception
                // from conversion or from a null target is printed and no activity starts.
                try{
                    Intent mapRout = new Intent(context, MainActivity.class);
                    LatLng point = Convert.stringToLatlng(s);
                    mapRout.putExtra("hereForNavigation", true);
                    mapRout.putExtra("lat", point.latitude);
                    mapRout.putExtra("lng", point.longitude);
                    mapRout.putExtra("currentLocation",currentLocation);
                    // targetLocation carries the raw reply, next to the lat and lng parsed from
                    // it.
                    mapRout.putExtra("targetLocation",s);
                    mapRout.putExtra("target",target.toString());
                    context.startActivity(mapRout);

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }

        }

    }


    /**
     * Sends pid, target and hash in that order; a null target throws at toString inside the try
     * and yields null.
     */
    public String getUrlBytes(String urlSpec, String pid, String hash, MapHelper.target target) {


        URL url = null;
        try {
            url = new URL(urlSpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }



        if(conn != null) {
            try {

                String line;

                // Allow Inputs
                conn.setDoInput(true);

                // Allow Outputs
                conn.setDoOutput(true);

                // Don't use a cached copy.
                conn.setUseCaches(false);


                // Use a post method.
                conn.setRequestMethod("POST");


                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // Must name the same boundary that addFormField writes between parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

                // Each phase times out after 20000 ms, which ends in the outer catch and a null
                // result.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.connect();

                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

                addFormField(dos,"pid",pid);
                addFormField(dos,"target",target.toString());
                // Only hash, the last part, writes the closing boundary line.
                addFormField(dos,"hash",hash,true);


                // Responses from the server (code and message)
                conn.getResponseCode();
                // Status code and message are read and discarded; a null message throws into the
                // outer catch.
                conn.getResponseMessage().toString();



                String text = "";

                try {
                    //read response here
                    DataInputStream inStream = new DataInputStream(conn.getInputStream());

                    // Lines are joined without their terminators, e.g. "21.4\n39.8" becomes
                    // "21.439.8".
                    while ((line = inStream.readLine()) != null) {
                        text += line;
                        Log.e("Tag", "SOF Server Response" + line);
                    }
                    inStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    // Closing the request stream waits until the reply is read; a failure here
                    // still returns null rather than the text.
                    dos.flush();
                    dos.close();
                    return text;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                return null;

            }
        }
        return null;

    }


    /**
     * Wraps getUrlBytes so any runtime exception escaping it becomes null.
     */
    public String getUrlString(String urlSpec, String pid, String hash,MapHelper.target target) {
        try {
            return getUrlBytes(urlSpec,pid,hash,target);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    public static void addFormField(DataOutputStream dos,String fieldName, String value) {
        addFormField(dos,fieldName,value,false);
    }

    /**
     * Writes boundary line, Content-Disposition header, blank line, value and CRLF, plus the
     * closing boundary when last is true. Only the low byte of each char is written, and
     * exceptions are logged and swallowed.
     */
    public static void addFormField(DataOutputStream dos,String fieldName, String value,boolean last) {
        try{
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName +"\"" + lineEnd);
            dos.writeBytes(lineEnd);

            dos.writeBytes(value);

            dos.writeBytes(lineEnd);
            if(last){
                dos.writeBytes(twoHyphens + boundary + twoHyphens);
            }

        }
        catch (Exception e){
            Log.i("error",e.toString());
        }
    }

}
