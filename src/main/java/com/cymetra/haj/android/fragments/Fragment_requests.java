/*
 * Fetches the user's request list from the server and shows it in a RecyclerView.
 * onActivityCreated finds the list, opens the "user" preferences, builds the adapter and calls
 * loadRequest. loadRequest posts the stored phone and token, shows a waiting dialog, and on a
 * status of 0 replaces the adapter's friends list with FRIEND objects parsed from the "message"
 * array. The dialog is dismissed whether the request succeeds, fails, or returns bad JSON.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.JsonObject;
import com.telrovio.library.Module_dialogWaiting;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.adapters.Adapter_requests;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_requests extends Fragment {

    public RecyclerView recyclerView;

    Adapter_requests adapter;

    SharedPreferences sp;

    Utils utils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requests, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils = new Utils(getActivity());

        // The list is looked up through the activity's view hierarchy, not the fragment's own
        // view. By onActivityCreated the fragment view is attached, so the lookup can find it.
        recyclerView = getActivity().findViewById(R.id.recyclerView2);

        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        adapter = new Adapter_requests(getActivity(), this, (AppCompatActivity) getActivity());
        loadRequest();
    }

    /**
     * Public, so it can be called again to reload. Each call re-attaches the same adapter and a
     * new layout manager before sending the request.
     */
    public void loadRequest() {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        JsonObject o = new JsonObject();
        // A missing phone or token is sent as the literal string "null".
        o.addProperty("phone", sp.getString("phone", "null"));
        o.addProperty("token", sp.getString("token", "null"));

        Module_dialogWaiting dialog = utils.module_waitingDialog(getChildFragmentManager());

        AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(requireContext(), "ab1/get_all_request")).addBodyParameter(o).setPriority(Priority.IMMEDIATE).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response",response.toString());
                try {
                    // Only status 0 changes the list, and any other status leaves the old entries
                    // showing. Clearing first makes a reload replace the entries rather than
                    // append to them.
                    if (response.getInt("status") == 0) {
                        adapter.friends.clear();
                        JSONArray data = response.getJSONArray("message");

                        for (int i = 0; i < data.length(); i++) {
                            FRIEND temp = new FRIEND();
                            JSONObject oneFriendRq = data.getJSONObject(i);

                            // access_location is optional and defaults to false. The other fields
                            // use getters that throw JSONException when a field is missing, and
                            // the catch below only prints it. In that case the friends added so
                            // far stay in the list but notifyDataSetChanged is skipped.
                            temp.setShareLocation(oneFriendRq.optBoolean("access_location",false));
                            temp.setId(oneFriendRq.getString("pid"));
                            temp.setInRel(oneFriendRq.getBoolean("inRel"));
                            temp.setName(oneFriendRq.getString("name"));
                            temp.setAvatar(oneFriendRq.getString("photo"));

                            adapter.friends.add(temp);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog closes even when parsing fails.
                dialog.dismiss();
            }

            @Override
            public void onError(ANError anError) {
                Log.e("response",anError.toString());
                dialog.dismiss();
            }
        });
    }
}
