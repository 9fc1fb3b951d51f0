/*
 * Lists memory posts fetched from the server. onActivityCreated binds the list, the adapter and an
 * empty-state placeholder from the activity's views, then shows the placeholder while the list is
 * empty and calls refreshItems. refreshItems shows a waiting dialog and posts a request under a
 * fixed tag with t=6 and auth headers. On response it rebuilds the shared memories list in place
 * so the adapter sees the new items, then toggles the placeholder and dismisses the dialog.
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

public class Fragment_TopMemories extends Fragment {

    RecyclerView recyclerView;
    SharedPreferences sp;
    Adapter_othersMemories adapter;
    RelativeLayout placeholder;
    Utils utils;
    Module_dialogWaiting waiting;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place and never
     * replaced.
     */
    List<MEMORY> memories=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_memories,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils=new Utils(getActivity());
        sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // Views are looked up in the activity, so these ids must exist in the activity's layout.
        recyclerView=getActivity().findViewById(R.id.recyclerView2);
        placeholder=getActivity().findViewById(R.id.containerR_placeholder2);
        adapter=new Adapter_othersMemories(getActivity(),memories,sp);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // On first creation the list is empty, so the placeholder shows until a response arrives.
        if(memories.size()==0){
            placeholder.setVisibility(View.VISIBLE);
        }else {
            placeholder.setVisibility(View.GONE);
        }
        refreshItems();
    }

    /**
     * Set while a response is parsed; a second onResponse arriving meanwhile skips parsing but
     * still dismisses the dialog.
     */
    boolean handlingNetworkResponse=false;
    /**
     * Labels the request and is also used to check whether one is already in flight.
     */
    String REQUEST_TAG="topMemories";
    public void refreshItems() {
        AUTH auth=new com.cymetra.haj.android.Utils(requireContext()).getAuthParams();
        // While a request is in flight no second one is sent. The old dialog is dismissed and a
        // new one shown, and the running request's callback later dismisses whichever dialog
        // waiting refers to by then.
        if(AndroidNetworking.isRequestRunning(REQUEST_TAG)){
            Log.e("ttt","running request");
            try{
                // Failures from dismissing, such as a null waiting, are ignored.
                waiting.dismiss();
            }catch (Exception ignored) {

            }
            waiting = utils.module_waitingDialog(getChildFragmentManager());
        }else {
            waiting = utils.module_waitingDialog(getChildFragmentManager());
            // The URL comes from Constants.APIS.GET_POST, the query carries t=6, and the id and
            // hash headers come from getAuthParams.
            AndroidNetworking.post(Constants.getApiUrl(requireContext(), Constants.APIS.GET_POST))
                    .addQueryParameter("t", "6")
                    .addHeaders("id", auth.getId())
                    .addHeaders("hash", auth.getHash())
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
                                    // Because the list is cleared first, a JSONException partway
                                    // through leaves only the items parsed before it, and
                                    // notifyDataSetChanged is not reached in that case.
                                    memories.clear();
                                    JSONArray j = response.getJSONArray("message");
                                    for (int i = 0; i < j.length(); i++) {
                                        MEMORY memory = new MEMORY();
                                        JSONObject jsonObject = j.getJSONObject(i);
                                        memory.setName(jsonObject.getString("creator_name"));
                                        memory.setAvatar(jsonObject.getString("creator_photo"));
                                        memory.setLatLong(jsonObject.getString("latlong"));
                                        memory.setTitle(jsonObject.getString("title"));
                                        memory.setDescription(jsonObject.getString("text"));
                                        // org.json returns the text null for a JSON null, so a
                                        // null date leaves the memory without a date; any other
                                        // value must parse as a long.
                                        if (!jsonObject.getString("date").equals("null")) {
                                            memory.setDate(utils.longTopersianDateConvertor(jsonObject.getLong("date")));
                                        }
                                        memory.setPhoto(jsonObject.getString("photo"));
                                        memory.setId(jsonObject.getString("_id"));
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
                                // Reset after parsing even when a JSONException was caught, so
                                // later responses are parsed.
                                handlingNetworkResponse = false;
                            }
                            try {
                                waiting.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Also reset on error so the next refresh's response is parsed; the
                            // list and placeholder stay as they were.
                            handlingNetworkResponse = false;
                            Log.e("response", anError.toString());
                            try {
                                waiting.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
