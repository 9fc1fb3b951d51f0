/*
 * Lists the user's friends in a RecyclerView and loads them from the server once, when the
 * activity is created. loadFriends builds a body from the phone and token stored in the user
 * preferences, shows a waiting dialog and posts the request. The response callback refills the
 * adapter's own friends list and notifies it, and both callbacks dismiss the dialog.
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
import com.telrovio.library.Utils;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.adapters.Adapter_friends;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_friends extends Fragment{

    Adapter_friends adapter;
    SharedPreferences sp;
    RecyclerView recyclerView;
    Utils utils;

    public Fragment_friends() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils=new Utils(getActivity());
        // Found through the activity's view hierarchy, so the layout must be attached by the time
        // onActivityCreated runs.
        recyclerView=getActivity().findViewById(R.id.recyclerView1);
        sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // The adapter owns the friends list, and loadFriends fills that list directly.
        adapter=new Adapter_friends(getActivity(),(AppCompatActivity)getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadFriends();

    }

    /**
     * Can be called again to reload; each successful call replaces the whole list.
     */
    public void loadFriends() {
        Log.i("Fragment","Load Friend Called");
        JsonObject obj = new JsonObject();
        // When a key is missing from the preferences, the literal text "null" is sent rather than
        // leaving the field out.
        obj.addProperty("phone", sp.getString("phone", "null"));
        obj.addProperty("token", sp.getString("token", "null"));

        // Local to this call, so each request's callbacks close only the dialog that request
        // opened.
        Module_dialogWaiting waiting = utils.module_waitingDialog(getChildFragmentManager());

        AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(requireContext(), "ab1/get_friends"))
                .addBodyParameter(obj)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("response", response.toString());
                        try {
                            // Only status 0 replaces the list. Any other status leaves the current
                            // friends on screen and just closes the dialog.
                            if (response.getInt("status") == 0) {
                                // Cleared before the loop. A JSONException partway through leaves
                                // only the friends read so far, and notifyDataSetChanged is not
                                // called.
                                adapter.friends.clear();
                                JSONArray array = response.getJSONArray("message");
                                for (int i = 0; i < array.length(); i++) {
                                    FRIEND f = new FRIEND();
                                    JSONObject o = array.getJSONObject(i);
                                    // only friends that are in a relation are listed
                                    if(o.getBoolean("inRel")==true){
                                        f.setId(o.getString("pid"));
                                        f.setLatLong(o.getString("latlong"));
                                        // Always true here, because only entries whose inRel is
                                        // true reach this branch.
                                        f.setInRel(o.getBoolean("inRel"));
                                        f.setName(o.getString("name"));
                                        f.setAvatar(o.getString("photo"));
                                        f.setShareLocation(o.getBoolean("access_location"));
                                        adapter.friends.add(f);
                                    }

                                }

                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both a successful parse and a JSONException, so every
                        // response closes the dialog.
                        waiting.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("response", anError.toString());
                        waiting.dismiss();
                    }
                });

    }

}
