/*
 * Asks the server, by posting a pid and hash as a multipart form off the main thread, whether the
 * special screen may open, then acts on the reply. The init task runs getUrlString, which
 * delegates to getUrlBytes, and onPostExecute on the UI thread opens SpecialActivity for a reply
 * of exactly "1" and otherwise shows a long Toast. getUrlBytes writes the parts with addFormField
 * using the shared boundary constants and returns null on URL, connection or read failures, which
 * the task treats like an empty reply.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cymetra.haj.android.activities.SpecialActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetSpecialPermission {

    public static String boundary = "------------------------7da24f2e50046";
    public static String twoHyphens = "--";
    public static String lineEnd = "\r\n";


    /**
     * Execute with url, pid and hash in that order; fewer arguments throw and end as a null
     * result.
     */
    public static class init extends AsyncTask<String,Void,String> {

        private Activity context;

        public init(Activity context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                String url = strings[0];
                String pid = strings[1];
                String hash = strings[2];

                GetSpecialPermission getSpecialPermission = new GetSpecialPermission();
               return getSpecialPermission.getUrlString(url,pid,hash);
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
                if(s != null && !s.isEmpty()){
                    Log.i("response:" ,s);
                    // Only the exact string "1" grants access; since readLine strips terminators,
                    // a reply "1\r\n" still matches, but " 1" or "true" do not.
                    if(s.equals("1")){ // open Special Activity

                        Intent specialActivity = new Intent(context, SpecialActivity.class);
                        context.startActivity(specialActivity);

                    }
                    else{ // no access
                        // Any other non-empty reply, including "-1", reaches this Toast.
                        try{
                            Toast.makeText(context,"شما مجوز دسترسی به این صفحه را ندارید",Toast.LENGTH_LONG).show();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                else { // null or empty
                    // Network, timeout and read failures return null from getUrlBytes and land
                    // here, as does an empty reply body.
                    try{
                        Toast.makeText(context,"عدم اتصال به اینترنت",Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }

        }

    }


    /**
     * Posts pid then hash to urlSpec and returns the reply lines joined without separators; a bad
     * URL or a failure to open returns null before sending.
     */
    public String getUrlBytes(String urlSpec, String pid, String hash) {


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
                // Must carry the same boundary that addFormField writes between parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

                // Connect and read each time out after 20000 ms, ending in the outer catch with
                // null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.connect();



                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

                addFormField(dos,"pid",pid);
                // Only hash, the final part, writes the closing boundary line.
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

                    // Each line is logged and appended without its terminator.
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
                    // The request stream is closed only after reading; a failure here returns null
                    // instead of the text.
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
    public String getUrlString(String urlSpec, String pid, String hash) {
        try {
            return getUrlBytes(urlSpec,pid,hash);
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
     * closing boundary when last is true. Only the low byte of each char is sent, and exceptions
     * are logged and swallowed.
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
