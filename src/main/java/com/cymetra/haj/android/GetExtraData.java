/*
 * Posts a pid and hash as a multipart form to a given URL off the main thread and turns the reply
 * into name/value rows inside the activity's extraBox layout. The init task runs getUrlString,
 * which delegates to getUrlBytes, in the background, and onPostExecute consumes the result on the
 * UI thread. getUrlBytes opens the connection, writes each form part through addFormField, then
 * reads the whole reply; URL, connection and read failures all come back as null. The static
 * boundary, twoHyphens and lineEnd strings are shared by the Content-Type header and by every part
 * addFormField writes, so they must stay consistent.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetExtraData {

    /**
     * Delimits the form parts: the Content-Type header carries it bare, while addFormField
     * prefixes it with twoHyphens for each part and appends twoHyphens after it on the closing
     * line.
     */
    public static String boundary = "------------------------7da24f2e50046";
    public static String twoHyphens = "--";
    public static String lineEnd = "\r\n";


    /**
     * Background task; execute it with url, pid and hash in that order. Fewer than three arguments
     * throw inside doInBackground and end as a null result.
     */
    public static class init extends AsyncTask<String,Void,String> {

        /**
         * Activity whose extraBox receives the rows; a null context makes onPostExecute do nothing
         * at all.
         */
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
                GetExtraData getExtraData = new GetExtraData();
                return getExtraData.getUrlString(url,pid,hash);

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
                    // A reply of exactly "-1" is skipped with no UI change; any other non-empty
                    // reply is treated as a URL-encoded JSON array.
                    if(!s.equals("-1")) { // no problem

                        try {
                            LinearLayout extraUI = context.findViewById(R.id.extraBox);
                            // Decoding turns %XX escapes into characters and '+' into spaces, e.g.
                            // "%5B%7B%7D%5D" becomes "[{}]".
                            String decoded = URLDecoder.decode(s, "UTF-8");
                            JSONArray jsonArray = new JSONArray(decoded);
                            // The box is shown only when the array has at least one element.
                            // Existing children are never removed, so each run appends its rows
                            // after any already present.
                            if (jsonArray.length() > 0) {

                                extraUI.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Missing keys give null, and an entry without both a
                                    // non-empty name and a non-empty value adds no row.
                                    String name = jsonObject.optString("name",null);
                                    String value = jsonObject.optString("value",null);


                                    if(name !=  null && value != null) {
                                        if( !name.isEmpty() && !value.isEmpty()) {
                                            LinearLayout container = new LinearLayout(context);
                                            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            // A weight sum of 2 with each child at weight 1 splits
                                            // the row in half, name on the left and value on the
                                            // right.
                                            container.setWeightSum(2);

                                            // Zero width with weight 1 lets the row size each box
                                            // from its weight alone; this one params object is
                                            // used by both boxes.
                                            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                                            LinearLayout.LayoutParams wrapMatch = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                            // name
                                            LinearLayout textBox = new LinearLayout(context);
                                            textBox.setLayoutParams(weightParams);
                                            textBox.setGravity(Gravity.CENTER);

                                            TextView textView = new TextView(context);
                                            textView.setLayoutParams(wrapMatch);
                                            textView.setText(name);
                                            textBox.addView(textView);



                                            // value
                                            LinearLayout valueBox = new LinearLayout(context);
                                            valueBox.setLayoutParams(weightParams);
                                            valueBox.setGravity(Gravity.CENTER);

                                            TextView valueView = new TextView(context);
                                            valueView.setLayoutParams(wrapMatch);
                                            valueView.setText(value);
                                            valueBox.addView(valueView);



                                            container.addView(textBox);
                                            container.addView(valueBox);
                                            extraUI.addView(container);

                                        }
                                    }

                                }
                            }
                        }
                        catch (Exception e) {
                            // A malformed reply, a missing extraBox or a non-object array element
                            // ends the loop here; rows added before the failure stay on screen.
                            e.printStackTrace();
                        }

                    }
                }
                else { // null or empty
                    Log.i("GetExtraData" ,"is null or empty");
                }
            }

        }

    }


    /**
     * Opens a POST to urlSpec, sends pid then hash as form fields and returns the reply lines
     * joined without separators. A malformed URL or a failure to open the connection returns null
     * before any request is made.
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
                // The boundary in this header must match the one addFormField writes, or the
                // server cannot split the body into parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

                // Connect and read each time out after 20000 ms; a timeout throws into the outer
                // catch, so the result is null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.connect();



                // Getting the output stream relies on setDoOutput(true) set above.
                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

                addFormField(dos,"pid",pid);
                // Only the last field passes true, so the closing boundary line is written once,
                // after hash.
                addFormField(dos,"hash",hash,true);

                // Responses from the server (code and message)
                conn.getResponseCode();
                // The status code and message are read but not kept; a null message would throw
                // here and end in the outer catch returning null.
                conn.getResponseMessage().toString();


                String text = "";

                try {
                    //read response here
                    DataInputStream inStream = new DataInputStream(conn.getInputStream());

                    // readLine drops line terminators, so a reply "ab\r\ncd" becomes "abcd"; each
                    // line is also logged at error level.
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
                    // The request stream is flushed and closed only after the reply has been read;
                    // a failure here discards the text and returns null.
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
     * Thin wrapper over getUrlBytes that turns any runtime exception escaping it into null.
     */
    public String getUrlString(String urlSpec, String pid, String hash) {
        try {
            return getUrlBytes(urlSpec,pid,hash);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a part with no closing line; use the four-argument form with true for the final
     * field.
     */
    public static void addFormField(DataOutputStream dos,String fieldName, String value) {
        addFormField(dos,fieldName,value,false);
    }

    /**
     * Writes one part as boundary line, Content-Disposition header, blank line, value and CRLF.
     * writeBytes keeps only the low byte of each char, so non-ASCII names or values are not sent
     * intact. Exceptions, including one from a null value, are logged and swallowed after whatever
     * bytes were already written, so the caller carries on with the next field.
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
