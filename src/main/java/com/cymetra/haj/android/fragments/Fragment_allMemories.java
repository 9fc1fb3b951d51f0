/*
 * Loads memory posts from the GET_POST API and shows them in a list, with a placeholder view when
 * the list is empty. onActivityCreated binds the adapter to the memories field and calls
 * refreshItems. refreshItems sends a POST with t=0 and the auth headers, rebuilds the list from
 * the response's message array, and notifies the adapter. A waiting dialog covers each request and
 * is dismissed by either callback.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.adapters.Adapter_othersMemories;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.MEMORY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_allMemories extends Fragment {

    RecyclerView recyclerView;
    /**
     * This list instance is handed to the adapter and edited in place by refreshItems, so the
     * adapter must be notified after each change.
     */
    List<MEMORY> memories = new ArrayList<>();
    Adapter_othersMemories adapter;
    SharedPreferences sp;
    Utils utils;
    Module_dialogWaiting waiting;
    RelativeLayout placeholder;

    /**
     * Set while a response is parsed and reset afterwards, so a nested onResponse during parsing
     * skips rebuilding the list.
     */
    boolean handlingNetworkResponse = false;

    /**
     * Tag used to detect a list request still in flight, so refreshItems does not start a second
     * one.
     */
    String REQUEST_TAG = "allMemories";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_memories,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        recyclerView = getActivity().findViewById(R.id.recyclerView1);
        placeholder = getActivity().findViewById(R.id.containerR_placeholder);
        adapter = new Adapter_othersMemories(getActivity(),memories,sp);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Sets the placeholder before the first response arrives. Because the list is a field, a
        // recreated view keeps earlier items and hides the placeholder.
        if (memories.size()==0){
            placeholder.setVisibility(View.VISIBLE);
        }else {
            placeholder.setVisibility(View.GONE);
        }

        refreshItems();
    }

    public void refreshItems() {
        AUTH authParams = new com.cymetra.haj.android.Utils(requireContext()).getAuthParams();
        if (!AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
            waiting = utils.module_waitingDialog(getChildFragmentManager());
            AndroidNetworking.post(Constants.getApiUrl(requireContext(), Constants.APIS.GET_POST))
                    .addQueryParameter("t", "0")
                    .addHeaders("id", authParams.getId())
                    .addHeaders("hash", authParams.getHash())
                    .setTag(REQUEST_TAG)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("response", response.toString());
                            if (!handlingNetworkResponse) {
                                handlingNetworkResponse = true;
                                try {
                                    // Clearing first makes a response replace the earlier items
                                    // rather than extend them. If an entry lacks a field,
                                    // getString throws, the loop stops, and the adapter is not
                                    // notified of the partial list.
                                    memories.clear();

                                    JSONArray ja = response.getJSONArray("message");
                                    for (int i = 0; i < ja.length(); i++) {
                                        MEMORY memory = new MEMORY();
                                        JSONObject jo = ja.getJSONObject(i);
                                        memory.setName(jo.getString("creator_name"));
                                        memory.setAvatar(jo.getString("creator_photo"));
                                        memory.setLatLong(jo.getString("latlong"));
                                        memory.setTitle(jo.getString("title"));
                                        memory.setDescription(jo.getString("text"));
                                        // A JSON null date reads back as the text null through
                                        // getString, and such entries get no date. Any other value
                                        // must be numeric for getLong.
                                        if (!jo.getString("date").equals("null"))
                                            memory.setDate(utils.longTopersianDateConvertor(jo.getLong("date")));
                                        memory.setPhoto(jo.getString("photo"));
                                        memory.setId(jo.getString("_id"));
                                        memories.add(memory);
                                    }

                                    adapter.notifyDataSetChanged();

                                    if (memories.size() == 0) {
                                        placeholder.setVisibility(View.VISIBLE);
                                    } else {
                                        placeholder.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                handlingNetworkResponse = false;
                            }
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onError(ANError anError) {
                            // On error, the current items and the placeholder state stay as they
                            // were.
                            Log.e("response", anError.toString());
                            handlingNetworkResponse = false;
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // A request is already pending, so nothing is sent and the waiting dialog is replaced.
            // Because the field now holds the new dialog, the pending request's callback dismisses
            // this one.
            Log.e("ttt", "running request");
            try {
                waiting.dismiss();
            } catch (Exception ignored) {
            }
            waiting = utils.module_waitingDialog(getChildFragmentManager());
        }
    }

}
