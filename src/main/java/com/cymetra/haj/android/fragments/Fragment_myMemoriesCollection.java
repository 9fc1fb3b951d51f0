/*
 * Lists the user's own posts, fetched with query type "3", in a RecyclerView, with a placeholder
 * shown while the list is empty. It fills a shared memories list that the adapter reads, using the
 * same single-request guard and waiting dialog as the other list fragments. Through
 * interfaceMyMemories, showAddedItem marks that a post was just added. The next successful load
 * then turns on the adapter's animation and scrolls to the last row. The flag waits until the
 * fragment is attached, so onActivityCreated's own refresh consumes it.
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
import com.cymetra.haj.android.interfaces.interfaceMyMemories;
import com.cymetra.haj.android.adapters.Adapter_myMemories;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.MEMORY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_myMemoriesCollection extends Fragment implements interfaceMyMemories {

    RecyclerView recyclerView;
    Adapter_myMemories adapter;
    RelativeLayout placeholder;
    SharedPreferences sp;
    Utils utils;
    /**
     * Passed to the adapter by reference and only cleared and refilled, never reassigned.
     */
    List<MEMORY> memories = new ArrayList<>();
    /**
     * Set by showAddedItem and consumed by the next parse that completes. It is also cleared on
     * error, but a JSONException leaves it set for the following refresh.
     */
    boolean shouldShowAddedItem = false;
    /**
     * Makes a second onResponse skip parsing while one is already being handled.
     */
    boolean handlingNetworkResponse = false;
    String REQUEST_TAG = "getMyMemories";
    Module_dialogWaiting waiting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_memories_collection, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Found through the activity's view hierarchy, so these ids must resolve to this
        // fragment's views there.
        recyclerView = getActivity().findViewById(R.id.recyclerView);
        placeholder = getActivity().findViewById(R.id.containerR_placeholder);
        // The child fragment manager is given to the adapter, tying anything it shows to this
        // fragment's lifetime.
        adapter = new Adapter_myMemories(getActivity(), memories, sp, getChildFragmentManager());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (memories.size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
        } else {
            placeholder.setVisibility(View.GONE);
        }
        // Runs on every activity creation, which is also where a pending shouldShowAddedItem set
        // before attachment gets consumed.
        refreshItems();
    }

    /** After a new memory is posted: reload and highlight it, now or when this list is shown next. */
    @Override
    public void showAddedItem() {
        shouldShowAddedItem = true;
        // refreshItems calls requireContext and getChildFragmentManager, which throw when the
        // fragment is detached; when it is not added, only the flag is set.
        if (isAdded()) refreshItems();
    }

    public void refreshItems() {
        AUTH mAUTH = new com.cymetra.haj.android.Utils(requireContext()).getAuthParams();

        // No second request is sent while one runs. The dialog is replaced, and the running
        // request's callbacks dismiss the new one because they read the waiting field when they
        // fire.
        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
            Log.e("ttt", "running request");
            try {
                waiting.dismiss();
            } catch (Exception ignored) {

            }
            waiting = utils.module_waitingDialog(getChildFragmentManager());
            return;
        }

        waiting = utils.module_waitingDialog(getChildFragmentManager());


        // Same endpoint as the other post lists, but t=3 selects this list.
        AndroidNetworking.post(Constants.getApiUrl(requireContext(), Constants.APIS.GET_POST))
                .addQueryParameter("t", "3")
                .addHeaders("id", mAUTH.getId())
                .addHeaders("hash", mAUTH.getHash())
                .setTag(REQUEST_TAG)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (!handlingNetworkResponse) {
                            handlingNetworkResponse = true;
                            Log.e("response", response.toString());

                            try {
                                // Cleared first, so a malformed entry leaves only the items parsed
                                // before it and skips the notify and placeholder update.
                                memories.clear();
                                JSONArray array = response.getJSONArray("message");
                                for (int i = 0; i < array.length(); i++) {
                                    MEMORY memory = new MEMORY();
                                    JSONObject jo = array.getJSONObject(i);


                                    memory.setId(jo.getString("_id"));
                                    memory.setTitle(jo.getString("title"));
                                    memory.setName(jo.getString("creator_name"));
                                    memory.setAvatar(jo.getString("creator_photo"));
                                    memory.setLatLong(jo.getString("latlong"));
                                    memory.setDescription(jo.getString("text"));
                                    memory.setPhoto(jo.getString("photo"));
                                    // A date of "null" as text leaves the date unset; any other
                                    // value is read as a long and converted.
                                    if (!jo.getString("date").equals("null")) {
                                        memory.setDate(utils.longTopersianDateConvertor(jo.getLong("date")));
                                    }
                                    memories.add(memory);
                                }

                                adapter.notifyDataSetChanged();
                                // The newly added post is taken to be the last element returned.
                                // For example, with 5 items the view scrolls to position 4.
                                if (shouldShowAddedItem) {
                                    // Set on the adapter and not reset here.
                                    adapter.showAnimation = true;
                                    recyclerView.scrollToPosition(memories.size() - 1);

                                }

                                shouldShowAddedItem = false;

                                if (memories.size() == 0) {
                                    placeholder.setVisibility(View.VISIBLE);
                                } else {
                                    placeholder.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Cleared even after a JSONException, so later responses are still
                            // parsed.
                            handlingNetworkResponse = false;
                        }


                        // Dismissed whether or not this response was parsed.
                        try {
                            waiting.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        Log.e("response", error.toString());
                        // Both flags are cleared, so a failed load drops a pending scroll to the
                        // added item.
                        handlingNetworkResponse = false;
                        shouldShowAddedItem = false;

                        try {
                            waiting.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
