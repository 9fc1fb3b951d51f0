/*
 * Sends a location report to a server as a multipart/form-data POST on a background thread, then
 * handles the reply on the UI thread. The init task maps its string parameters onto form fields
 * and calls getUrlString, which wraps getUrlBytes; getUrlBytes opens the connection, writes each
 * part through addFormField and returns the response body. The constructor used decides what
 * happens afterwards: the Activity form hides the loading view, shows a toast and closes the
 * screen, while the Context form deletes the stored location row once the server answers. Every
 * part shares the static boundary, which must match the one named in the Content-Type header.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.util.ActionHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PostLocation {
    /**
     * Multipart framing constants; addFormField builds every delimiter line from these, and the
     * header in getUrlBytes names the same boundary, so changing one changes both.
     */
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    public static String boundary =  "------------------------7da24f2e50046";
    /**
     * onPostExecute chooses its branch by whether the Activity field is set, so the constructor
     * picks the flow.
     */
    public static class init extends AsyncTask<String,Void,String>{
        /**
         * -1 means there is no stored location row to delete after a reply.
         */
        int _id = -1;
        private Activity context;
        int[] actionButtons;
        private Context thisContext;
        String r_date = null;
        /**
         * Service form: leaves the Activity null so onPostExecute takes the row-deleting branch,
         * and r is sent as the date field.
         */
        public init(int _id,Context ctx,String r){
            Log.i("Post Location", "location service called it and post location id:" + _id + " rdate: " + r);
            this._id = _id;
            thisContext = ctx;
            r_date = r;
        }
        /**
         * Screen form: _id stays -1 and r_date stays null, so no row is deleted and no date field
         * is sent.
         */
        public init(Activity ctx,int[] btns){
            actionButtons = btns;
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                String uri = null, latlong = null, pid = null, hash = null, type = null, name = null;
                // Six params add type and name to the four shared ones. Any other count leaves uri
                // null, so new URL fails inside getUrlBytes and the task result is null.
                switch (params.length){
                    case 6:
                        uri = params[0];
                        latlong = params[1];
                        pid = params[2];
                        hash = params[3];
                        type = params[4];
                        name = params[5];
                        break;
                    case 4:
                        uri = params[0];
                        latlong = params[1];
                        pid = params[2];
                        hash = params[3];
                        break;
                }

                // getUrlString is an instance method but keeps no state, so a new object per call
                // is enough.
                PostLocation ed = new PostLocation();
                return ed.getUrlString(uri, latlong, pid, hash, type, name, r_date);
            }catch (Exception ex){
                ex.printStackTrace();
                return null;
            }

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the exact body "1" gives the success toast. Every outcome hides the loading
            // view, re-enabling actionButtons, and finishes the Activity.
            if(context != null){
                if (s != null && !s.isEmpty()) {
                    if (s.equals("1")) {
                        Log.i("response:", s);
                        ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                        Toast.makeText(context, "آپدیت انجام شد",Toast.LENGTH_LONG).show();
                        context.finish();
                    } else {
                        ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                        Toast.makeText(context, "خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();
                        context.finish();
                    }
                } else {
                    ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                    Toast.makeText(context, "خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();
                    context.finish();
                }
            }else{
                // Any non-empty body, whatever its text, deletes the queued row with this _id. A
                // null or empty result leaves the row in the database.
                if (s != null && !s.isEmpty()) {
                    if(_id != -1){
                        try{
                            if(thisContext != null){
                                SchemaHelper db = new SchemaHelper(thisContext);
                                db.deleteLocation(_id);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    Log.i("response:", s);
                } else {
                    Log.i("response:", "not internet");
                }
            }

        }
    }
    /**
     * Returns the body from getUrlBytes, or null if it throws.
     */
    public String getUrlString(String uri,String latlong,String pid,String hash,String type, String name, String date) {
        try{
            return getUrlBytes(uri, latlong, pid, hash, type, name,date);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the response lines joined with no separators, so a body of "1\n" becomes "1".
     * Returns null if the URL, the connection or the reading of the reply fails.
     */
    public String getUrlBytes(String uri,String latlong,String pid,String hash,String type, String name, String date) {
        URL url;
        try{
             url = new URL(uri);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        HttpURLConnection urlConnection;
        try{
             urlConnection = (HttpURLConnection) url.openConnection();
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        if(urlConnection == null)
            return null;
        try {
            //low level http connection
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Both connecting and reading give up after 20 seconds, and the exception leads to a
            // null result.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.connect();

            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

            // Field order: latlong, then type, name and date only when non-empty, then pid, and
            // hash last. Hash must stay last because its finish flag writes the closing delimiter.
            addFormField(outputStream, "latlong", latlong);

            if(type != null && !type.isEmpty())
                addFormField(outputStream, "type", type);
            if(name != null && !name.isEmpty())
                addFormField(outputStream, "name", URLEncoder.encode(name,"UTF-8"));
            if(date != null && !date.isEmpty())
                addFormField(outputStream, "date", date);

            addFormField(outputStream, "pid", pid);
            addFormField(outputStream, "hash",hash,true);

            // Asking for the status completes the request and waits for the server's reply.
            int serverResponseCode = urlConnection.getResponseCode();
            String serverResponseMessage = urlConnection.getResponseMessage().toString();
            String line = "";
            String result = "";
            try {
                // If getInputStream throws, as it does for an error status, the method returns
                // null.
                DataInputStream reader = new DataInputStream(urlConnection.getInputStream());
                while ((line = reader.readLine()) != null) {
                    result = result + line;
                    Log.e("Tag", "SOF Server Response" + line);
                }
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // close
            outputStream.flush();
            outputStream.close();

            return result;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a part without closing the body.
     */
    public static void addFormField(DataOutputStream outputStream, String formName, String value) {
        addFormField(outputStream,formName,value,false);
    }
    /**
     * Example: pid "12" writes "--"+boundary CRLF, Content-Disposition: form-data; name="pid"
     * CRLF, a blank line, then 12 CRLF. A null value throws after the header lines are written;
     * the exception is only logged, so the request continues with that part left partial.
     */
    public static void addFormField(DataOutputStream outputStream,String formName,String value,boolean finish){
        try{
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + formName + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value);
            outputStream.writeBytes(lineEnd);
            if(finish)
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
        }catch (Exception ex){
            // Write errors are logged and not rethrown, so callers cannot tell whether a part was
            // written.
            Log.i("error", ex.toString());
        }
    }
}
