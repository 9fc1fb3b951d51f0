/*
 * Uploads a signed-in user's face image together with identifying form fields as a
 * multipart/form-data POST on a background thread. The init task reads the device id when the
 * phone-state permission is granted, then calls getUrlString, which wraps getUrlBytes; that method
 * streams the image part and writes the text fields through addFormField. On the UI thread the
 * reply is turned into values on the shared UploadStatus: a "1" reply also marks the user as
 * uploaded in the database, and a "401" reply also logs the user out and opens
 * KickMessageActivity.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cymetra.haj.android.activities.KickMessageActivity;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.PermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostSignedUser {

    /**
     * The constructor needs all three arguments; if any is null, doInBackground returns null
     * without sending anything.
     */
    public static class init extends AsyncTask<String,Void,String>{

        private UploadStatus uploadStatus = null;
        private Context context = null;
        private SignedUser signedUser = null;
        public init(UploadStatus us,SignedUser _user,Context c){
            context = c;
            uploadStatus = us;
            signedUser = _user;
            Log.i("zaeryar postSignedUser", "posting user...");
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                if(signedUser == null || context == null || uploadStatus == null)
                    return null;
                // imei stays empty when the permission is missing or the lookup throws, and the
                // empty value is still sent as the imei field.
                String imei = "";
                try{
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                        imei = telephonyManager.getDeviceId();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                PostSignedUser ed = new PostSignedUser();
                // params[0] is the upload URL and params[1] the image file extension. With fewer
                // than two params the call throws, which is caught below, and the result is null.
                String result = ed.getUrlString(signedUser,params[0],params[1],imei);
                Log.i("Service","upload result: " + result);
                return result;
            }catch (Exception ex){
                ex.printStackTrace();
                return null;
            }

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // Mapping: "1" sets the upload flag for MeliCode and error no; "401" and any other
                // non-empty body give internal; a null or empty result gives internet. Each branch
                // clears uploading.
                if (s != null && !s.isEmpty()) {
                    if (s.equals("1")) {
                        Log.i("Service response:", s);
                        SchemaHelper db = new SchemaHelper(context);
                        db.setUploadFlag(signedUser.MeliCode,true);
                        uploadStatus.uploading = false;
                        uploadStatus.error = UploadStatus.uploadError.no;
                    } else if(s.equals("401")) {
                        // The logout and screen launch have their own try, so uploadStatus is
                        // still updated if they fail.
                        try{
                            PermissionHelper.setKickFlag(context,true);
                            PermissionHelper.logOut(context);
                            Intent kickIntent = new Intent(context, KickMessageActivity.class);
                            // NEW_TASK is needed because context is a plain Context, not
                            // necessarily an Activity.
                            kickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(kickIntent);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        uploadStatus.uploading = false;
                        uploadStatus.error = UploadStatus.uploadError.internal;
                    } else {
                        uploadStatus.uploading = false;
                        uploadStatus.error = UploadStatus.uploadError.internal;
                    }
                } else {
                    uploadStatus.uploading = false;
                    uploadStatus.error = UploadStatus.uploadError.internet;
                }
            }catch(Exception ex){
                ex.printStackTrace();
                uploadStatus.uploading = false;
                uploadStatus.error = UploadStatus.uploadError.internet;
            }
        }
    }
    /**
     * Returns the body from getUrlBytes, or null if it throws. A null user.Image makes the stream
     * constructor throw, which ends up here.
     */
    public String getUrlString(SignedUser user,String uri,String extension,String imei) {
        try{
            return getUrlBytes(user,uri,extension,imei);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the response text, "" when reading the reply fails, or null when connecting or
     * writing the request fails.
     */
    public String getUrlBytes(SignedUser user,String uri,String extension, String imei) {
        byte[] data = user.Image;
        InputStream inputStream = new ByteArrayInputStream(data);
        String attachmentName = "face";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Upper limit for each chunk: 1,048,576 bytes.
        int maxBufferSize = 1024 * 1024*1;
        MD5Hash md5Hash = new MD5Hash();
        URL url;
        HttpURLConnection conn;
        String result = "";
        try {
            url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Waits up to 60 s to connect and up to 600,000 ms, which is ten minutes, for the
            // reply.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(600000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            conn.connect();
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            try{
                // For a ByteArrayInputStream, available() is the count of bytes left. A
                // 2,500,000-byte image goes out in chunks of 1,048,576, 1,048,576 and 402,848
                // bytes, after which no more bytes are read and the loop stops. An empty image
                // writes only the part headers.
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                // Read file
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                // The file part is named "face" with filename "user." plus the extension, for
                // example user.jpg, and carries no Content-Type header of its own.
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"" + attachmentName + "\"; "
                                + "filename=\"" + "user." + extension
                                + "\"\r\n");
                outputStream.writeBytes("\r\n");
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = inputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                // CRLF ends the file bytes before the next delimiter.
                outputStream.writeBytes("\r\n");

                // The hash field is derived from MeliCode by MD5Hash. The "os" field is written
                // last so its finish flag closes the body.
                addFormField(outputStream, "pid", user.MeliCode);
                addFormField(outputStream, "hash", md5Hash.GET_PUBLIC_HASH(user.MeliCode));
                addFormField(outputStream, "plid", user.PlayerId);
                addFormField(outputStream, "imei", imei);
                addFormField(outputStream, "os", "android",true);
            }catch (Exception ex){
                // A request that could not be written whole is not sent on.
                ex.printStackTrace();
                return null;
            }

            // Asking for the status completes the request and waits for the server's reply.
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage().toString();
            String line = "";
            try {
                // getInputStream throws for an error status such as HTTP 401. Only an IOException
                // is caught here, result keeps whatever text was read, and an empty result is
                // reported as internet in onPostExecute. So the "401" branch matches a body whose
                // text is "401", not the status code.
                DataInputStream reader = new DataInputStream(conn.getInputStream());
                while ((line = reader.readLine()) != null) {
                    result = result + line;
                }
                reader.close();
            } catch (IOException ex) {
                Log.e("Tag", "SOF error: " + ex.getMessage(), ex);
            } // for now, only supports response string
            // The request stream is closed only after the reply has been read.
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
     * Writes one part: delimiter line, Content-Disposition header, blank line, value, CRLF. With
     * finish it also writes the closing "--"+boundary+"--". Errors are only logged.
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
            Log.i("error", ex.toString());
        }

    }

    /**
     * These fields are separate from PostLocation's copies; changing one class's boundary does not
     * change the other's.
     */
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    public static String boundary = "------------------------7da24f2e50046";

}
