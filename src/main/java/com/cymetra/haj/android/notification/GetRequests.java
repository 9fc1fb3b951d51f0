/*
 * Asks the server for the current user's new friendship requests and, when there are any, posts a
 * notification and then reports them back as seen. init.doInBackground passes the URL, pid and
 * hash to getUrlString, which calls getUrlBytes. getUrlBytes posts pid, type getNewRequests and
 * hash as multipart fields and joins the response lines into one string, or returns null on
 * failure. onPostExecute ignores null, empty and "-1" answers. Otherwise it counts the
 * comma-separated entries for the notification text and hands the same answer to
 * ChangeIsNewFlag.init along with the shared UploadStatus.
 */
package com.cymetra.haj.android.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.UploadStatus;
import com.cymetra.haj.android.activities.friendshipRequests;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetRequests {
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    /**
     * Must match the boundary copied literally into the Content-Type header below.
     */
    public static String boundary = "------------------------7da24f2e50046";
    /**
     * Returns the joined reply, or null on a malformed URL, a failed connection or any exception
     * during the exchange.
     */
    public String getUrlBytes(String urlSpec, String pid, String finallHash2) {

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
            // Connect and read each give up after 20 seconds, ending in the catch and a null
            // result.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.connect();
            outputStream = new DataOutputStream(connection.getOutputStream());

            addFormField(outputStream, "pid", pid);
            // This fixed type selects the new-requests query; pid and hash identify the user.
            addFormField(outputStream, "type", "getNewRequests");

            addFormField(outputStream, "hash", finallHash2, true);

            // Reading the response code completes the request and blocks until the server answers.
            connection.getResponseCode();
            connection.getResponseMessage().toString();


            String str = "";
            inputStream = new DataInputStream(connection.getInputStream());
            String line;
            // Lines are joined without separators, so the comma-separated list stays on one line.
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
     * For name "type" and value "getNewRequests" this writes the boundary line, the
     * Content-Disposition line, a blank line and the value, each ended by CRLF.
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
     * Wraps getUrlBytes in one more catch so the caller always gets a string or null.
     */
    public String getUrlString(String url, String pid, String finallHash3) {
        String result = null;
        try {
            result = getUrlBytes(url, pid, finallHash3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class init extends AsyncTask<String, Void, String> {
        private Context context;
        UploadStatus uploadStatus;

        /**
         * The context is used for the database, the notification and the follow-up URL;
         * uploadStatus is only passed on to ChangeIsNewFlag.
         */
        public init(Context application, UploadStatus uploadStatus) {
            this.context = application;
            this.uploadStatus = uploadStatus;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Expects URL, pid and hash in that order; a shorter array is caught and yields
                // null.
                String urlBase = args[0];
                String pid = args[1];
                String finallHash3 = args[2];
                return new GetRequests().getUrlString(urlBase, pid, finallHash3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply does nothing, and uploadStatus is then never marked complete.
            if (context != null && result != null && !result.isEmpty()) {
                try {
                    // The follow-up update goes to a different endpoint than the one just queried.
                    String urlBase = Constants.DYNAMIC_IP(context) + Constants.REQUEST;
                    // "-1" also means nothing new, so no notification is shown and nothing is
                    // reported back.
                    if (result != null && !result.isEmpty() && !result.equals("-1")) {
                        SignedUser _user = new SchemaHelper(context).getCurrentUser();

                        String pid = _user.MeliCode;
                        // The hash is computed from MeliCode, the same value sent as pid.
                        String finallHash2 = new MD5Hash().GET_PUBLIC_HASH(_user.MeliCode);

                        Intent intent = new Intent(context, friendshipRequests.class);
                        // NEW_TASK is needed to start an activity from a non-activity context;
                        // CLEAR_TASK replaces whatever task was already open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        // The count is the number of comma-separated entries; "12,15,40" gives 3,
                        // and "12,15," gives 2 because split drops trailing empty parts.
                        final NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setContentTitle("درخواست دوستی زائریار")
                                        .setContentText(result.split(",").length + " نفر درخواست مشاهده موقعیت شما را کرده اند ")
                                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setContentIntent(pendingIntent)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                        // The notification id is always 1, so a newer request notification
                        // replaces the previous one instead of stacking.
                        NotificationManagerCompat mNotifyMgr =
                                NotificationManagerCompat.from(context);
                        // Builds the notification and issues it.
                        mNotifyMgr.notify(1, mBuilder.build());

                        // The raw reply is sent back as oldList, so the server receives exactly
                        // the entries it reported in this round.
                        new ChangeIsNewFlag.init(uploadStatus).execute(urlBase, pid, finallHash2, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
