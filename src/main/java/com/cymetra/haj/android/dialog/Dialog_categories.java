package com.cymetra.haj.android.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.adapters.Adapter_categories;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.sampleClasses.CATEGORY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The place categories of the map (the distinct place types), each with its icon; a tap filters the map. */
public class Dialog_categories extends Dialog {
    private final MainActivity listener;

    public Dialog_categories(MainActivity context, MainActivity listener) {
        super(context);
        this.listener = listener;
    }

    /** The same type to icon map as the map's places; other types get ic_other. */
    public static int iconOf(String type) {
        Map<String, Integer> icons = new HashMap<>();
        icons.put("هتل", R.drawable.ic_hotel);
        icons.put("درمانگاه ایرانی", R.drawable.ic_clinic_ir);
        icons.put("درمانگاه عربستانی", R.drawable.ic_clinic_sa);
        icons.put("ایستگاه", R.drawable.ic_station);
        icons.put("خیام", R.drawable.ic_tent);
        icons.put("سرویس بهداشتی", R.drawable.ic_wc);
        Integer icon = icons.get(type);
        return icon == null ? R.drawable.ic_other : icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CATEGORY> categories = new ArrayList<>();
        try (Cursor c = Database_haj.Companion.invoke(getContext()).myDao()
                .get_generic_form_cursor(new SimpleSQLiteQuery("SELECT DISTINCT type FROM place WHERE type IS NOT NULL ORDER BY type"))) {
            while (c.moveToNext()) {
                CATEGORY category = new CATEGORY();
                category.setTitle(c.getString(0));
                category.setIcon(iconOf(c.getString(0)));
                categories.add(category);
            }
        }
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Adapter_categories(getContext(), categories, listener));
        setContentView(list);
    }
}
