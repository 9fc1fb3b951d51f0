/*
 * Posts a type, pid, hash and id as a multipart form off the main thread and shows the Base64
 * image the server returns. The init task picks the request type from whether a target view was
 * given; onPostExecute on the UI thread decodes the reply into a Bitmap, puts it in an ImageView
 * and stores it on the PersonInfo when one is supplied. getUrlString delegates to getUrlBytes,
 * which writes each part with addFormField using the shared boundary constants and returns the
 * joined reply lines, or null on URL, connection or read failures.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymetra.haj.android.database.PersonInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetPersonImage {

    public static String boundary = "------------------------7da24f2e50046";
    public static String twoHyphens = "--";
    public static String lineEnd = "\r\n";


    /**
     * Execute with url, pid, hash and id in that order; fewer than four arguments end as a null
     * result.
     */
    public static class init extends AsyncTask<String,Void,String> {

        /**
         * When null, the image goes to the activity's profilePicture; otherwise this view must be
         * an ImageView, or the cast throws and is caught.
         */
        private View view = null;
        /**
         * Optional holder that receives the decoded bitmap; left untouched when null.
         */
        private PersonInfo personInfo = null;

        private Activity context;

        public init(Activity context,View view,PersonInfo personInfo){
            this.context = context;
            this.view = view;
            this.personInfo = personInfo;
        }

        @Override
        protected String doInBackground(String... strings) {
            try{

                String url = strings[0];
                String pid = strings[1];
                String hash = strings[2];
                String id = strings[3];
                // For example new init(activity, null, info) sends "local_search", while passing a
                // view sends "face_search".
                String type = (view == null) ? "local_search" : "face_search";
                GetPersonImage getPersonImage = new GetPersonImage();
                return getPersonImage.getUrlString(url,pid,hash,id,type);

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
                    // A reply of exactly "-1" leaves every view unchanged.
                    if(!s.equals("-1")) { // no problem

                        // add profile image here

                        try {
                            ImageView imageView = null;
                            // In the local case the panel is made visible before decoding, so it
                            // stays visible even if decoding then fails.
                            if(view == null){ // local
                                LinearLayout personImageLayout = context.findViewById(R.id.profilePicturePanel);
                                personImageLayout.setVisibility(View.VISIBLE);
                                imageView = context.findViewById(R.id.profilePicture);
                            }
                            else // external
                                imageView = (ImageView) view;



                            // readLine has already removed any line breaks from the Base64 text;
                            // input that is not valid Base64 throws and is caught below.
                            byte[] imageByteArray = Base64.decode(s, Base64.DEFAULT);
                            // decodeByteArray returns null for bytes that are not an image, in
                            // which case the view gets a null bitmap and personInfo.image is set
                            // to null as well.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                            imageView.setImageBitmap(bitmap);

                            if(personInfo != null){
                                personInfo.image = bitmap;
                            }

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                else { // null or empty
                    Log.i("GetPersonImage" ,"is null or empty");
                }
            }

        }

    }


    /**
     * Sends type, pid, hash, then id, which closes the form; returns the reply lines joined
     * without separators, or null on failure.
     */
    public String getUrlBytes(String urlSpec, String pid, String hash,String id,String type) {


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
                // This boundary has to match the one addFormField writes between parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

                // A 20000 ms limit applies to connecting and to each read; a timeout ends in the
                // outer catch and returns null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.connect();



                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

                addFormField(dos,"type",type);
                addFormField(dos,"pid",pid);
                addFormField(dos,"hash",hash);
                addFormField(dos,"id",id,true);

                // Responses from the server (code and message)
                conn.getResponseCode();
                // Status code and message are read and discarded; a null message throws into the
                // outer catch.
                conn.getResponseMessage().toString();


                String text = "";

                try {
                    //read response here
                    DataInputStream inStream = new DataInputStream(conn.getInputStream());

                    // Terminators are dropped, so a Base64 reply split over lines arrives as one
                    // continuous string.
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
                    // The request stream is closed only after the reply is read; a failure here
                    // returns null instead of the text.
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
    public String getUrlString(String urlSpec, String pid, String hash,String id,String type) {
        try {
            return getUrlBytes(urlSpec,pid,hash,id,type);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    public static void addFormField(DataOutputStream dos,String fieldName, String value) {
        addFormField(dos,fieldName,value,false);
    }

    /**
     * Writes boundary line, Content-Disposition header, blank line, value and CRLF, and the
     * closing boundary when last is true. Only the low byte of each char is sent; exceptions are
     * logged and swallowed.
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
