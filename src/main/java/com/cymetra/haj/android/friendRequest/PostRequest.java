/*
 * Sends one form post to the server on a background task and reacts on the main thread to its
 * plain-text answer. init.doInBackground takes six strings and passes them through getUrlString to
 * getUrlBytes. getUrlBytes writes rel, do, type, pid and hash as multipart fields through
 * addFormField, then joins the response into one string, or returns null on failure. onPostExecute
 * treats "1" as success: with only an activity it starts GetAllRequest to reload the request list.
 * Otherwise it marks the shared UploadStatus complete and hides the loading view over the given
 * buttons.
 */
package com.cymetra.haj.android.friendRequest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.UploadStatus;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.ActionHelper;
import com.cymetra.haj.android.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostRequest {
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    /**
     * Every field's delimiter is built from this value, so it must stay equal to the boundary
     * written literally into the Content-Type header below.
     */
    public static String boundary = "------------------------7da24f2e50046";
    /**
     * Returns the response body with its line breaks removed, or null if the URL is malformed, the
     * connection cannot be opened, or any step of the exchange throws.
     */
    public String getUrlBytes(String urlSpec, String pid, String finallHash2, String rel, String type, String action) {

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
            // Output must be enabled before connecting, or getOutputStream cannot be used to send
            // the form body.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary here is a literal copy of the boundary field; changing one without the
            // other leaves the server unable to split the fields.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=------------------------7da24f2e50046");
            // Both limits are in milliseconds, so a stalled connect or read gives up after 20
            // seconds and ends in the catch below.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.connect();
            outputStream = new DataOutputStream(connection.getOutputStream());

            // Only the final field passes true, so the closing delimiter is written once, after
            // hash.
            addFormField(outputStream, "rel", rel);
            addFormField(outputStream, "do", action);
            addFormField(outputStream, "type", type);
            addFormField(outputStream, "pid", pid);
            addFormField(outputStream, "hash", finallHash2, true);


            // Asking for the response code completes the request and waits for the server's reply
            // before the body is read.
            connection.getResponseCode();
            connection.getResponseMessage().toString();


            String str = "";
            inputStream = new DataInputStream(connection.getInputStream());
            String line;
            // readLine drops line terminators, so a reply of "1" followed by a newline becomes
            // exactly "1", which onPostExecute compares against.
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
     * For name "pid" and value "42" this writes two hyphens plus the boundary, a
     * Content-Disposition line naming pid, an empty line, then "42", each ended by CRLF.
     */
    public static void addFormField(DataOutputStream outputStream, String name, String value, boolean last) {
        try {

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // writeBytes keeps only the low eight bits of each char, so values are expected to be
            // single-byte text.
            outputStream.writeBytes(value);
            outputStream.writeBytes(lineEnd);

            // the last field also closes the multipart body
            if (last)
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens);


        } catch (Exception e) {
            Log.i("error", e.toString());

        }
    }

    /**
     * Adds an outer catch around getUrlBytes, so callers get either the response string or null.
     */
    public String getUrlString(String url, String pid, String finallHash3, String rel, String type, String action) {
        String result = null;
        try {
            result = getUrlBytes(url, pid, finallHash3, rel, type, action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Must run its result handler on the main thread, because it shows toasts and changes views of
     * the given activity.
     */
    public static class init extends AsyncTask<String, Void, String> {
        private Activity context;
        private Context thisContext;
        int[] actionButtons;
        UploadStatus uploadStatus;

        /**
         * With only an activity, actionButtons and uploadStatus stay null, which selects the
         * reload branch on success.
         */
        public init(Activity application) {
            this.context = application;
        }

        public init(Activity application, int[] actionButtons, UploadStatus uploadStatus) {
            this.actionButtons = actionButtons;
            this.context = application;
            this.uploadStatus = uploadStatus;
        }

        int _id = -1;
        String r_date = null;


        @Override
        protected String doInBackground(String... args) {
            try {
                // Arguments must arrive in this order; fewer than six raise an index exception
                // that is caught and turned into a null result.
                String urlBase = args[0];
                String pid = args[1];
                String finallHash3 = args[2];
                String rel = args[3];
                String type = args[4];
                String action = args[5];
                return new PostRequest().getUrlString(urlBase, pid, finallHash3, rel, type, action);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any answer but "1" is a failure, as is no answer.
            if ("1".equals(result)) {
                // The reload path is chosen only when no buttons and no status were supplied.
                if (context != null && actionButtons == null && uploadStatus == null) {
                    String urlBase = Constants.DYNAMIC_IP(context) + Constants.ALLREQUEST;
                    SignedUser _user = new SchemaHelper(context).getCurrentUser();
                    String pid = _user.MeliCode;
                    // The request hash is derived from the user's MeliCode, the same value sent as
                    // pid.
                    String finallHash2 = new MD5Hash().GET_PUBLIC_HASH(_user.MeliCode);
                    GetAllRequest req=new GetAllRequest(context);
                    req.execute(urlBase, pid, finallHash2);
                } else if (context != null) {
                    uploadStatus.uploading = false;
                    uploadStatus.error = UploadStatus.uploadError.no;
                    uploadStatus.complete = true;
                    ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                    Toast.makeText(context, "درخواست با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null result, an empty string or any text other than "1" all land here.
                if (uploadStatus != null) {
                    uploadStatus.uploading = false;
                    uploadStatus.error = UploadStatus.uploadError.internal;
                    uploadStatus.complete = true;
                }
                Toast.makeText(context, "خطایی رخ داد مجدد امتحان کنید", Toast.LENGTH_LONG).show();
                if (actionButtons != null)
                    ActionHelper.hideLoading(context, R.id.loading, actionButtons);
                else
                    ActionHelper.hideLoading(context, R.id.loading, null);

            }

        }
    }
}
