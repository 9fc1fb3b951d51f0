/*
 * Fetches pending friend requests from a server in the background and shows them in a tappable
 * list. doInBackground posts pid, a fixed type "getNewRequests" and hash as a multipart form to
 * the URL in params[0]. It then turns each JSON entry into a FriendRequest using person data
 * stored in the local database. onPostExecute, on the UI thread, either binds the list through the
 * inner adapter or shows a toast and finishes the activity. Each row keeps "status,pid" in a
 * hidden view, and tapping the row asks for confirmation before sending an accept or disable
 * request through PostRequest.init.
 */
package com.cymetra.haj.android.friendRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.PersonInfo;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.ActionHelper;
import com.cymetra.haj.android.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetAllRequest extends AsyncTask<String, Void, List<FriendRequest>> {
    /**
     * Host activity; off the UI thread it is used only to open the local database, and on the UI
     * thread for views, dialogs and finishing.
     */
    Activity context;
    /**
     * Set in onPostExecute just before the adapter is created; the adapter reads rows from it by
     * position.
     */
    List<FriendRequest> gNotifications;
    //constants for url connection
    public static String twoHyphens = "--";
    /**
     * Multipart delimiter that must match the boundary in the Content-Type header, since each part
     * starts with "--" plus this value and the body ends with it followed by "--".
     */
    public static String boundary = "------------------------7da24f2e50046";
    public static String lineEnd = "\r\n";

    /**
     * Sends the form POST and returns the whole response body, or null on any failure in building
     * the URL, opening, writing or reading. Fields go out in the order pid, type, hash, and only
     * the hash field closes the body.
     */
    public String getUrlBytes(String urlSpec, String pid, String hash) {
        String result = null;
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

        DataOutputStream dos = null;
        try {

            //***** make into connection                                                *****
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Both timeouts are in milliseconds, so connecting or waiting for data gives up after
            // 20 seconds and ends in a catch that returns null.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            dos = new DataOutputStream(connection.getOutputStream());
            //***** add fields                                                          *****
            addFormField(dos, "pid", pid);
            addFormField(dos, "type", "getNewRequests");
            addFormField(dos, "hash", hash, true);

            // Asking for the response code makes the connection send the written body and wait for
            // the server's reply before the body is read.
            connection.getResponseCode();
            connection.getResponseMessage().toString();
            DataInputStream inStream = null;
            try {
                inStream = new DataInputStream(connection.getInputStream());
                String str = "";
                String strFinalResult = "";

                // readLine drops line terminators, so a reply sent as the two lines "[{...}" and
                // "]" is joined into "[{...}]" with no separator, which still parses as JSON
                // later; each line is also logged.
                while ((str = inStream.readLine()) != null) {
                    strFinalResult = strFinalResult + str;
                    Log.e("Tag", "SOF Server Response" + str);
                }
                result = strFinalResult;
                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            dos.flush();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Writes a part without the closing delimiter, for every field except the last.
     */
    public static void addFormField(DataOutputStream outputStream, String fieldName, String fieldValue) {
        addFormField(outputStream, fieldName, fieldValue, false);
    }

    /**
     * Writes one multipart part: delimiter line, Content-Disposition header, blank line, value and
     * CRLF; with iEnd it then appends the closing delimiter with no trailing CRLF. For pid "42"
     * the part is "--" plus boundary, CRLF, the header naming pid, CRLF, CRLF, "42", CRLF. Write
     * errors are only logged, so the caller goes on with later fields.
     */
    public static void addFormField(DataOutputStream outputStream, String fieldName, String fieldValue, boolean iEnd) {
        try {
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // writeBytes keeps only the low eight bits of each char, so values must be single-byte
            // text; a null value throws here and is caught below after the header has already been
            // written.
            outputStream.writeBytes(fieldValue);
            outputStream.writeBytes(lineEnd);

            if (iEnd) {
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
            }
        } catch (Exception e) {
            Log.i("error", e.toString());
        }
    }

    /**
     * Thin wrapper over getUrlBytes, which already catches its own exceptions, so this returns the
     * same body or null.
     */
    public String getUrlString(String urlSpec, String pid, String hash) {
        try {
            return getUrlBytes(urlSpec, pid, hash);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * The activity must contain views with the ids loading and listOfRequest, which onPostExecute
     * uses.
     */
    public GetAllRequest(Activity context) {
        this.context = context;
    }

    /**
     * Expects params in the order URL, pid, hash; fewer than three throws and returns null. A null
     * or empty reply gives an empty list, while a malformed array, a missing "pid" or "inRel" key,
     * or a failed lookup gives null; onPostExecute treats both alike.
     */
    @Override
    protected List<FriendRequest> doInBackground(String... params) {
        try {
            SchemaHelper sch = new SchemaHelper(context);
            String jSon = this.getUrlBytes(params[0], params[1], params[2]);
            List<FriendRequest> list = new ArrayList<>();
            if (jSon != null && !jSon.isEmpty()) {
                JSONArray p = new JSONArray(jSon);
                for (int i = 0; i < p.length(); i++) {
                    // Names come from the local database, looked up by the reply's pid; the reply
                    // itself supplies only pid and inRel.
                    PersonInfo info = sch.getPerson(p.getJSONObject(i).getString("pid"));
                    FriendRequest fr = new FriendRequest();
                    fr.Name = info.Name;
                    fr.Family = info.Family;
                    // pid is taken from the local record's MeliCode, which the row later decrypts
                    // for display and sends back as the request target; latLng is left unset here.
                    fr.pid = info.MeliCode;
                    fr.inRel = p.getJSONObject(i).getBoolean("inRel");
                    list.add(fr);
                }
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs on the UI thread. The loading indicator is hidden in both branches; a non-empty list is
     * then shown, while a null or empty one shows a long toast and closes the activity.
     */
    @Override
    protected void onPostExecute(List<FriendRequest> result) {
        super.onPostExecute(result);
        ActionHelper.hideLoading(context, R.id.loading, null);
        if (result != null && result.size() > 0) {
            gNotifications = result;
            ListView listView = context.findViewById(R.id.listOfRequest);
            listView.setAdapter(new ListViewAdaptor());
        } else {
            Toast.makeText(context, "لیست درخواست ها خالی است", Toast.LENGTH_LONG).show();
            context.finish();
        }
    }

    /**
     * Adapter over gNotifications. getItem and getItemId return fixed values, so each row carries
     * its data in its own views rather than through the adapter.
     */
    private class ListViewAdaptor extends BaseAdapter {

        public ListViewAdaptor() {
        }

        @Override
        public int getCount() {
            return gNotifications.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row for every position without reusing convertView, which also keeps
         * the status text appended below from stacking. Any failure is printed and the row is
         * returned as far as it was filled, or convertView itself if inflation failed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                v = context.getLayoutInflater().inflate(R.layout.friend_request_layout, null);
                v.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Reads the tapped row's own hidden view, so the
                                             // handler acts on the data shown in that row.
                                             TextView hidden = v.findViewById(R.id.hidden);
                                             final String text = ((TextView) v.findViewById(R.id.text)).getText().toString();
                                             // The hidden text has the form "status,pid": "1,abc"
                                             // gives status true and pid "abc", and a pid
                                             // containing a comma would be cut at that comma.
                                             boolean status = hidden.getText().toString().split(",")[0].equals("1");
                                             final String pid = hidden.getText().toString().split(",")[1];
                                             // An accepted relation (status 1) offers to cut off
                                             // access by sending disable; a pending one offers to
                                             // open access by sending accept.
                                             if (status) {
                                                 AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                 builder.setMessage("آیا مایلید دسترسی " + text + " را به موقعیت خود قطع نمایید؟");
                                                 builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         try {
                                                             // The request goes to the dynamic server address
                                                             // plus the REQUEST path and is signed with a hash of
                                                             // the current user's MeliCode.
                                                             String serverIp = Constants.DYNAMIC_IP(context) + Constants.REQUEST;
                                                             ActionHelper.showLoading(context, R.id.loading, null);
                                                             SchemaHelper sch = new SchemaHelper(context);
                                                             SignedUser currUsr = sch.getCurrentUser();
                                                             String signedId = currUsr.MeliCode;
                                                             String hash = new MD5Hash().GET_PUBLIC_HASH(currUsr.MeliCode);
                                                             String desId = pid;
                                                             // The type is sent as the enum ordinal in text form:
                                                             // disable is the fourth constant, so "3", and accept
                                                             // below gives "1"; reordering the enum changes these
                                                             // codes.
                                                             String type = Integer.toString(FriendRequest.type.disable.ordinal());
                                                             PostRequest.init doSend = new PostRequest.init(context);
                                                             // Argument order for PostRequest.init: server URL,
                                                             // sender id, hash, target pid, the fixed value
                                                             // "tracking", then the type code.
                                                             doSend.execute(serverIp, signedId, hash, desId, "tracking", type);

                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                 });
                                                 builder.setNegativeButton(
                                                         "خیر",
                                                         new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 // Declining only closes the dialog; nothing is sent.
                                                                 dialog.cancel();
                                                             }
                                                         });
                                                 // create alert dialog
                                                 AlertDialog alertDialog = builder.create();
                                                 // show it
                                                 alertDialog.show();
                                             } else {
                                                 AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                 builder.setMessage("آیا مایلید دسترسی " + text + " به موقعیتتان بازشود؟");
                                                 builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         try {
                                                             String serverIp = Constants.DYNAMIC_IP(context) + Constants.REQUEST;
                                                             ActionHelper.showLoading(context, R.id.loading, null);
                                                             SchemaHelper sch = new SchemaHelper(context);
                                                             SignedUser currUsr = sch.getCurrentUser();
                                                             String signedId = currUsr.MeliCode;
                                                             String hash = new MD5Hash().GET_PUBLIC_HASH(currUsr.MeliCode);
                                                             String desId = pid;
                                                             String type = Integer.toString(FriendRequest.type.accept.ordinal());
                                                             PostRequest.init doSend = new PostRequest.init(context);
                                                             doSend.execute(serverIp, signedId, hash, desId, "tracking", type);

                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                 });
                                                 builder.setNegativeButton(
                                                         "خیر",
                                                         new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 dialog.cancel();
                                                             }
                                                         });
                                                 // create alert dialog
                                                 AlertDialog alertDialog = builder.create();
                                                 // show it
                                                 alertDialog.show();
                                             }
                                         }
                                     }
                );

                TextView text = v.findViewById(R.id.text);
                // The displayed name is the local first name and family name joined by a space.
                text.setText(gNotifications.get(position).Name + " " + gNotifications.get(position).Family);
                TextView title = v.findViewById(R.id.status);
                TextView meli = v.findViewById(R.id.melicode);
                try {
                    // pid is stored encrypted and is decrypted with the shared AES key and IV only
                    // for display. If decryption fails, the melicode view keeps its layout text,
                    // while the hidden view below still holds the encrypted pid used in requests.
                    meli.setText(AES.decrypt(Constants.AES_KEY, Constants.AES_IV, gNotifications.get(position).pid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appends the state to the label's layout text: accepted when inRel is true,
                // pending otherwise.
                if (gNotifications.get(position).inRel)
                    title.setText(title.getText() + " قبول شده");
                else
                    title.setText(title.getText() + " معلق");
                TextView hidden = v.findViewById(R.id.hidden);
                // Builds the "status,pid" text read by the click handler; inRel true with pid
                // "abc" gives "1,abc".
                hidden.setText(gNotifications.get(position).inRel ? "1" : "0");
                hidden.setText(hidden.getText() + "," + gNotifications.get(position).pid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

    }


}
