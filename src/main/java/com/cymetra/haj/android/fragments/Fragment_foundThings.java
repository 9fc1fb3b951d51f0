/*
 * Shows a list of posts fetched from the server in a RecyclerView, with a placeholder layout
 * visible whenever that list is empty. onActivityCreated binds views from the host activity, hands
 * the memories list to the adapter and calls refreshItems. refreshItems posts an authenticated
 * request and, on success, rebuilds memories from the response's message array. The waiting dialog
 * is kept in a field, so the response or error callback dismisses whichever dialog was stored
 * there last.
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

public class Fragment_foundThings extends Fragment{

    /**
     * Looked up through the activity rather than this fragment's own view. It is visible while
     * memories is empty and hidden otherwise.
     */
    RelativeLayout placeholder;
    SharedPreferences sp;
    Utils utils;
    RecyclerView recyclerView;
    Adapter_othersMemories adapter;
    /**
     * Handed to the adapter once and then cleared and refilled in place on each successful
     * response, never replaced.
     */
    List<MEMORY> memories=new ArrayList<>();
    /**
     * Replaced on every refreshItems call and dismissed by the request callbacks.
     */
    Module_dialogWaiting waiting;
    /**
     * True while a response is being parsed. A response that arrives while it is set skips parsing
     * but still dismisses the dialog.
     */
    boolean handlingNetworkResponse=false;
    /**
     * The same tag both marks the request and lets refreshItems ask AndroidNetworking whether one
     * is still in flight.
     */
    String REQUEST_TAG="lostThings";


    public Fragment_foundThings(){
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_found_things, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils=new Utils(getActivity());
        // These views are found through getActivity(), so they must already be in the activity's
        // view hierarchy when this runs.
        placeholder=getActivity().findViewById(R.id.containerR_placeholder3);
        sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        recyclerView=getActivity().findViewById(R.id.recyclerViewFoundThings);
        adapter=new Adapter_othersMemories(getActivity(),memories,sp);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // On first creation memories is empty, so the placeholder shows until a response fills the
        // list.
        if(memories.size()==0){
            placeholder.setVisibility(View.VISIBLE);
        }
        else {
            placeholder.setVisibility(View.GONE);
        }

        refreshItems();

    }


    public void refreshItems() {

        // Fully qualified because the imported Utils is the library class; this one supplies the
        // id and hash sent as headers.
        com.cymetra.haj.android.Utils u=new com.cymetra.haj.android.Utils(requireContext());
        AUTH auth=u.getAuthParams();

        // When a request with this tag is still running, no second request is sent. The old dialog
        // is closed and a new one is stored in waiting, so the pending callback dismisses the new
        // one.
        if(AndroidNetworking.isRequestRunning(REQUEST_TAG)){
            Log.e("ttt","running request");
            // The empty catch absorbs any failure here, such as waiting still being null.
            try {
                waiting.dismiss();
            }
            catch (Exception e){}

            waiting=utils.module_waitingDialog(getChildFragmentManager());
        }
        else {
            waiting=utils.module_waitingDialog(getChildFragmentManager());
            // The t query parameter and the id and hash headers go with every fetch, and setTag
            // makes the in-flight check above possible.
            AndroidNetworking.post(Constants.getApiUrl(requireContext(),Constants.APIS.GET_POST))
                    .addQueryParameter("t","9")
                    .addHeaders("id",auth.getId())
                    .addHeaders("hash",auth.getHash())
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

                                    // The list is cleared before parsing. A JSONException partway
                                    // through therefore leaves only the items read so far, with no
                                    // adapter notification and no placeholder update.
                                    memories.clear();
                                    JSONArray array = response.getJSONArray("message");
                                    for (int i = 0; i < array.length(); i++) {
                                        MEMORY memory = new MEMORY();
                                        JSONObject o = array.getJSONObject(i);

                                        memory.setName(o.getString("creator_name"));
                                        memory.setAvatar(o.getString("creator_photo"));
                                        memory.setLatLong(o.getString("latlong"));
                                        memory.setTitle(o.getString("title"));
                                        memory.setDescription(o.getString("text"));

                                        // getString reads a JSON null as the text "null", so the
                                        // date is converted only when a real value is present;
                                        // otherwise it stays unset.
                                        if (!o.getString("date").equals("null"))
                                            memory.setDate(utils.longTopersianDateConvertor(o.getLong("date")));

                                        memory.setPhoto(o.getString("photo"));
                                        memory.setId(o.getString("_id"));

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

                                // Reset after the try/catch, so a parse failure does not make
                                // later responses skip parsing.
                                handlingNetworkResponse = false;
                            }
                            //dismiss waiting dialog
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Clears the guard and closes the dialog. memories and the placeholder
                            // keep their previous state.
                            handlingNetworkResponse=false;
                            Log.e("response", anError.toString());
                            //dismiss waiting dialog
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

}
