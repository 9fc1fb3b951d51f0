/*
 * Builds the category list from the places the map fragment currently holds and shows it in a
 * RecyclerView dialog. Taps go through Adapter_categories to the listener activity.
 */
package com.cymetra.haj.android.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.adapters.Adapter_categories;
import com.cymetra.haj.android.fragments.Fragment_map;
import com.cymetra.haj.android.sampleClasses.CATEGORY;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The place categories of the map (the distinct place types), each with its map icon; a tap filters the map. */
public class Dialog_categories extends Dialog {
    /**
     * Used only to reach the map fragment through the activity's fragment manager.
     */
    private final MainActivity context;
    /**
     * Handed to the adapter, which reports category taps to it.
     */
    private final MainActivity listener;

    public Dialog_categories(MainActivity context, MainActivity listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes fragmentContainerMain holds a Fragment_map when the dialog is created;
        // any other fragment there throws.
        Fragment_map map = (Fragment_map) context.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        // A LinkedHashMap keyed by type keeps one entry per type, in order of first appearance,
        // with the icon of the last place of that type. Example: places typed A, B, A give [A, B],
        // and A's icon comes from the third place.
        Map<String, Integer> icons = new LinkedHashMap<>();
        for (PLACE_newer place : map.getAllPlaces()) icons.put(place.getType(), place.getIcon());
        List<CATEGORY> categories = new ArrayList<>();
        for (Map.Entry<String, Integer> type : icons.entrySet()) {
            CATEGORY category = new CATEGORY();
            category.setTitle(type.getKey());
            category.setIcon(type.getValue());
            categories.add(category);
        }
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Adapter_categories(getContext(), categories, listener));
        setContentView(list);
    }
}
