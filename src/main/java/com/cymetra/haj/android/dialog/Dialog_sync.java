/*
 * Fetches the user's friends from ab1/get_friends and lists the ones whose inRel is true through
 * Adapter_sync, which receives this dialog. When the button is pressed, one ab1/request post with
 * t = 4 is sent for each id in hashMap. Then a toast is shown and the dialog closes without
 * waiting for replies. The phone and token come from the "user" preferences.
 */
package com.cymetra.haj.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.adapters.Adapter_sync;
import com.cymetra.haj.android.sampleClasses.FRIEND;
import com.cymetra.haj.android.sampleClasses.REQUEST;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Picks friends to share my location with: the checked ones get a share request (t=4). */
public class Dialog_sync extends Dialog {
    /** Checked friend ids by row. */
    public Map<Integer, String> hashMap = new HashMap<>();
    public int requestsCount;
    /**
     * The adapter is given this same list, so friends added in onResponse show after
     * notifyDataSetChanged.
     */
    private final List<FRIEND> friends = new ArrayList<>();
    /**
     * Missing phone or token values are sent as the string "null".
     */
    private final SharedPreferences sp;
    private Adapter_sync adapter;

    public Dialog_sync(Context context) {
        super(context);
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter_sync(getContext(), friends, this);
        list.setAdapter(adapter);
        Button send = new Button(getContext());
        send.setText(R.string.yes);
        send.setOnClickListener(v -> sendRequests());
        // Zero height with weight 1 lets the list take all the space above the button.
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(send);
        setContentView(column);
        // Runs after adapter is assigned, because onResponse calls adapter.notifyDataSetChanged.
        loadFriends();
    }

    private void loadFriends() {
        AndroidNetworking.post(Constants.getRootUrl(getContext(), "ab1/get_friends"))
                .addBodyParameter("phone", sp.getString("phone", "null"))
                .addBodyParameter("token", sp.getString("token", "null"))
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array = response.optJSONArray("message");
                        // A missing "message" array leaves the loop unentered and the list empty.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            // Entries with inRel false or absent are skipped.
                            if (!o.optBoolean("inRel")) continue;
                            FRIEND f = new FRIEND();
                            f.setId(o.optString("pid"));
                            f.setName(o.optString("name"));
                            f.setAvatar(o.optString("photo"));
                            friends.add(f);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure, only a toast is shown and the list stays as it was.
                        Toast.makeText(getContext(), R.string.notConnectedToInternet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void sendRequests() {
        // One request goes out per stored value; an id stored under two rows is sent twice.
        for (String id : hashMap.values()) {
            REQUEST request = new REQUEST();
            request.token = sp.getString("token", "null");
            request.rel = id;
            request.t = 4;
            // The REQUEST object's fields become the body parameters.
            AndroidNetworking.post(Constants.getRootUrl(getContext(), "ab1/request"))
                    .addBodyParameter(request)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        // Replies and errors are both ignored, so a failed request leaves no trace
                        // here.
                        @Override
                        public void onResponse(JSONObject response) { }

                        @Override
                        public void onError(ANError anError) { }
                    });
        }
        // Runs right after the requests are queued, before any reply arrives.
        Toast.makeText(getContext(), R.string.accept_location, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
