/*
 * Posts a list back to the server as an isOld update and records on an UploadStatus whether any
 * answer came back. init.doInBackground takes the URL, pid, hash and list, and getUrlString passes
 * them to getUrlBytes. getUrlBytes writes pid, type, oldList and hash as multipart fields and
 * joins the response lines into one string, or returns null on failure. onPostExecute sets the
 * status error from that result and then marks the status complete.
 */
package com.cymetra.haj.android.notification;

import android.os.AsyncTask;
import android.util.Log;

import com.cymetra.haj.android.UploadStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChangeIsNewFlag {
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    /**
     * Must match the boundary written literally into the Content-Type header of the request.
     */
    public static String boundary = "------------------------7da24f2e50046";
    /**
     * Returns the joined response, or null if the URL, the connection or any later step fails.
     */
    public String getUrlBytes(String urlSpec, String pid, String finallHash2, String oldList) {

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


        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;

        try {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=------------------------7da24f2e50046");
            // Connect and read each time out after 20000 milliseconds, which ends in the catch and
            // a null result.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.connect();
            outputStream = new DataOutputStream(connection.getOutputStream());

            addFormField(outputStream, "pid", pid);
            // The type is fixed, so every call performs the same server action and differs only by
            // pid and list.
            addFormField(outputStream, "type", "isOld");
            // The list is sent exactly as received; GetRequests passes the raw server answer, such
            // as "12,15,40".
            addFormField(outputStream, "oldList", oldList);

            addFormField(outputStream, "hash", finallHash2, true);

            // Reading the response code completes the request and waits for the server before the
            // body is read.
            connection.getResponseCode();
            connection.getResponseMessage().toString();


            String str = "";
            inputStream = new DataInputStream(connection.getInputStream());
            String line;
            // Line terminators are dropped as lines are joined, so a multi-line reply arrives as
            // one string.
            while ((line = inputStream.readLine()) != null) {
                str += line;
                Log.e("Tag", "SOF Server Response" + line);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            String response = str;
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void addFormField(DataOutputStream outputStream, String name, String value) {
        addFormField(outputStream, name, value, false);
    }

    /**
     * Writes two hyphens plus the boundary, the Content-Disposition line, an empty line and the
     * value, each ended by CRLF; passing last appends the closing delimiter.
     */
    public static void addFormField(DataOutputStream outputStream, String name, String value, boolean last) {
        try {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // writeBytes keeps only the low eight bits of each char, so the list and hash are
            // expected to be single-byte text.
            outputStream.writeBytes(value);
            outputStream.writeBytes(lineEnd);

            // the last field also closes the multipart body
            if (last)
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens);


        } catch (Exception e) {
            Log.i("error", e.toString());

        }
    }

    public String getUrlString(String url, String pid, String finallHash3, String oldList) {
        String result = null;
        try {
            result = getUrlBytes(url, pid, finallHash3, oldList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds no context, so its result only updates the status object it was given.
     */
    public static class init extends AsyncTask<String, Void, String> {

        UploadStatus uploadStatus;

        public init(UploadStatus uploadStatus) {
            this.uploadStatus = uploadStatus;
        }


        @Override
        protected String doInBackground(String... args) {
            try {
                // Expects URL, pid, hash and list in that order; a shorter array is caught and
                // yields null.
                String urlBase = args[0];
                String pid = args[1];
                String finallHash3 = args[2];
                String oldList = args[3];
                return new ChangeIsNewFlag().getUrlString(urlBase, pid, finallHash3, oldList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null uploadStatus throws here and is caught, leaving nothing updated.
            try {
                // No answer means the request failed.
                uploadStatus.error = result == null ? UploadStatus.uploadError.internet : UploadStatus.uploadError.no;
                uploadStatus.complete = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
