/*
 * Uploads a file and two form fields to a server as one multipart/form-data POST and hands the
 * reply to the next screen. getUrlBytes opens the connection, writes the file part named "p"
 * followed by the "pid" and "hash" fields, then reads the whole response body as one string;
 * addFormField writes each text part. The init task runs the upload off the main thread. Back on
 * the main thread it hides the loading view and either shows an error toast or opens
 * LocalSearchResult with the response.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cymetra.haj.android.util.ActionHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostData {

    /**
     * The Content-Type header announces this boundary and every part delimiter writes it, so the
     * header and the body use the same value.
     */
    public static String boundary = "------------------------7da24f2e50046";

    /**
     * Writes one text part. For example, key "pid" and value "42" write "--" + boundary + CRLF,
     * the Content-Disposition line, a blank line, "42" and CRLF. With end set to true it then
     * writes "--" + boundary + "--", which closes the body, so only the last part may pass true.
     * Write errors are logged, not thrown.
     */
    public static void addFormField(DataOutputStream dos, String key, String value, boolean end) {
        try {
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(value);
            dos.writeBytes(lineEnd);
            if (end) {
                dos.writeBytes(twoHyphens + boundary + twoHyphens);
            }
        } catch (Exception e) {
            Log.i("error", e.toString());
        }

    }

    public static void addFormField(DataOutputStream dos, String key, String value) {
        addFormField(dos, key, value, false);
    }

    /**
     * The delimiter prefix and the CRLF line break used in multipart syntax.
     */
    public static String twoHyphens = "--";
    public static String lineEnd = "\r\n";

    /**
     * Returns the response body with its line breaks removed, "" when the body is empty, or null
     * when the connection cannot be opened or another error escapes. The input stream is read to
     * its end but not closed here. The arguments type, pid and hash become the file name extension
     * and the two text fields.
     */
    public String getUrlBytes(String urlSpec, InputStream inputStream, String type, String pid, String hash) {
        String ret = "";
        URL url = null;
        HttpURLConnection mHttpURLConnection = null;
        try {
            url = new URL(urlSpec);
            mHttpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (mHttpURLConnection == null) {
            return null;
        }

        try {
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setUseCaches(false);
            // The connect timeout and the read timeout are both 20 seconds.
            mHttpURLConnection.setConnectTimeout(1000 * 20);
            mHttpURLConnection.setReadTimeout(20000);
            mHttpURLConnection.setRequestMethod("POST");
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpURLConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            mHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            mHttpURLConnection.connect();

            DataOutputStream dos = new DataOutputStream(mHttpURLConnection.getOutputStream());

            try {

                int bytesRead, bufferSize;
                byte[] buffer;
                int maxBufferSize = 1024 * 1024;

                // Read the upload stream to its end; available() is only an estimate
                bufferSize = maxBufferSize;
                buffer = new byte[bufferSize];

                // Each read fills at most 1 MiB; the loop copies chunks until read returns -1 at
                // the end of the stream.
                bytesRead = inputStream.read(buffer, 0, bufferSize);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // The file part is named "p" and its file name is "test." plus type, for example
                // "test.jpg" for type "jpg".
                dos.writeBytes("Content-Disposition: form-data; name=\"p\"; filename=\"test." + type + "\"" + lineEnd);
                dos.writeBytes(lineEnd);


                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes(lineEnd);

                addFormField(dos, "pid", pid);
                // hash is the last part, so it also writes the closing boundary.
                addFormField(dos, "hash", hash, true);

                Log.i("yeahhhhhh", "Exist");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Asking for the response code finishes sending the request body.
            int serverResponseCode = mHttpURLConnection.getResponseCode();
            String serverResponseMessage = mHttpURLConnection.getResponseMessage();

            Log.i("joshtag", "HTTP Response is : "
                    + serverResponseMessage.toString() + ": " + serverResponseCode);

            try {
                DataInputStream inStream = new DataInputStream(mHttpURLConnection.getInputStream());
                String str;
                // Lines are joined with no separator, so a reply of several lines becomes one
                // string.
                while ((str = inStream.readLine()) != null) {
                    ret += str;
                    Log.e("Tag", "SOF Server Response" + str);
                }
                inStream.close();
            } catch (IOException ioex) {
                Log.e("Tag", "SOF error: " + ioex.getMessage(), ioex);
            }

            dos.flush();
            dos.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUrlString(String urlSpec, InputStream is, String type, String pid, String hash) {
        try {
            String result = getUrlBytes(urlSpec, is, type, pid, hash);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class init extends AsyncTask<String, Void, String> {

        private Activity context;
        private InputStream inputStream;
        int[] actionButtons = null;

        public init(InputStream is, Activity context, int[] actionButtons) {
            this.actionButtons = actionButtons;
            this.context = context;
            this.inputStream = is;
        }

        /**
         * params must hold, in order, the URL, the file extension, pid and hash; with fewer than
         * four an exception is thrown and the result is null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Log.i("params[0]", params[0]);
                return new PostData().getUrlString(params[0], this.inputStream, params[1], params[2], params[3]);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or empty reply means the upload or the connection failed. "-1" is a server
            // answer that gets its own message. Any other text is passed on unchanged as the
            // "input" extra.
            if (response == null || response.isEmpty()) {
                ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            } else {
                if (response.equals("-1")) {
                    ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                    Toast.makeText(context, "عکس بروزی از تصویر مورد نظر در سامانه قرار نگرفته است", Toast.LENGTH_LONG).show();
                } else {
                    Log.i("response:", response);
                    ActionHelper.hideLoading(context, R.id.loading, actionButtons);

                    Intent i = new Intent(context, LocalSearchResult.class);
                    i.putExtra("type", "face_search");
                    i.putExtra("input", response);
                    context.startActivity(i);
                }


            }
        }
    }

}
