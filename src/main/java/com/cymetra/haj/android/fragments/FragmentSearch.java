/*
 * Search screen that queries the place table on every keystroke and lists the matches.
 * onCreateView casts the host activity to InterfaceSearchFragment. onActivityCreated then wires
 * the text field, the back button and the adapter. Each text change swaps in a new places list
 * from getAllPlaces and refreshes the adapter. The back button asks the host to remove this
 * fragment.
 */
package com.cymetra.haj.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.adapters.Adapter_search_page;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.interfaces.InterfaceSearchFragment;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSearch extends Fragment {

    EditText searchTerm;
    RecyclerView recyclerView;
    ImageButton backButton;
    Toolbar toolbar;
    Adapter_search_page adapter;
    Utils utils;
    Fragment_map map;

    /**
     * Replaced rather than mutated on each search; the adapter's places field is reassigned to the
     * same list every time so the two stay in step.
     */
    List<PLACE_newer> places=new ArrayList<>();

    InterfaceSearchFragment interfaceSearchFragment;

    public FragmentSearch() {
        map=null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_search,container,false);
        // The host activity must implement InterfaceSearchFragment, otherwise this cast throws
        // ClassCastException while the view is created.
        interfaceSearchFragment =(InterfaceSearchFragment)getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils=new Utils(getActivity());
        // Views are looked up in this fragment's own view: the map around it has a searchText too.
        searchTerm=getView().findViewById(R.id.searchText);
        backButton=getView().findViewById(R.id.backButton);
        utils.setFont_sans(searchTerm,Utils.FONT_iranSans);
        // The adapter starts with the empty places list, so nothing shows until the user types.
        adapter=new Adapter_search_page(getActivity(),places, interfaceSearchFragment,null);
        recyclerView=getView().findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field gives a fresh empty list instead of querying, since the pattern
                // %% would match every row with a name.
                if(charSequence.length()==0){
                    places=new ArrayList<>();
                    adapter.places=places;
                    adapter.notifyDataSetChanged();
                }else {
                    // Runs the database query synchronously on the UI thread for each changed
                    // character.
                    places=getAllPlaces(charSequence.toString());
                    adapter.places=places;
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interfaceSearchFragment.removeFragment();
            }
        });
    }

    /**
     * Builds one PLACE_newer per row whose name or description contains term. Columns are read by
     * position (0 id, 1 title, 2 position text, 3 type, 5 description), so the place table's
     * column order must not change.
     */
    public List<PLACE_newer> getAllPlaces(String term){
        List<PLACE_newer> lst=new ArrayList<>();

        Map<String,Integer> icons=new HashMap<>();
        icons.put("هتل",R.drawable.ic_hotel);
        icons.put("درمانگاه ایرانی",R.drawable.ic_clinic_ir);
        icons.put("درمانگاه عربستانی",R.drawable.ic_clinic_sa);
        icons.put("ایستگاه",R.drawable.ic_station);
        icons.put("خیام",R.drawable.ic_tent);
        icons.put("سرویس بهداشتی",R.drawable.ic_wc);
        String query="select * from place where name like ? or description like ?";
        // The term is bound as a parameter, but % and _ inside it still act as LIKE wildcards;
        // typing a_b also matches axb.
        String pattern="%"+term+"%";
        Cursor cursor= Database_haj.Companion.invoke(requireContext()).myDao().get_generic_form_cursor(new SimpleSQLiteQuery(query,new Object[]{pattern,pattern}));
        while (cursor.moveToNext()){
            PLACE_newer place_newer=new PLACE_newer();
            place_newer.setId(cursor.getInt(0));
            place_newer.setTitle(cursor.getString(1));
            place_newer.setType(cursor.getString(3));
            place_newer.setDescription(cursor.getString(5));
            try {
                // The type text is looked up exactly; if setting the icon throws, the catch below
                // either retries the lookup or uses ic_other.
                place_newer.setIcon(icons.get(cursor.getString(3)));
            }catch (Exception e){
                // Retry with the Arabic yeh replaced by the Persian one
                if(cursor.getString(3).contains("ي")){
                    // Only a type containing an Arabic yeh is retried; any other failure falls
                    // back to ic_other.
                    // A type that is still unknown gets the generic icon.
                    Integer icon = icons.get(cursor.getString(3).replace("ي","ی"));
                    place_newer.setIcon(icon != null ? icon : R.drawable.ic_other);
                }else {
                    place_newer.setIcon(R.drawable.ic_other);
                }
            }
            // The position column must hold lat,lon text; for example 21.4,39.8 gives lat 21.4 and
            // lon 39.8. A value without a comma throws ArrayIndexOutOfBoundsException.
            String[] latLng=cursor.getString(2).split(",");
            place_newer.setLat(latLng[0]);
            place_newer.setLon(latLng[1]);
            lst.add(place_newer);
        }
        cursor.close();
        return lst;
    }

}
