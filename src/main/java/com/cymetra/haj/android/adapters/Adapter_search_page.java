/*
 * Shows search results as PLACE_newer cards with a title, a description and an icon, and passes a
 * tapped place to one of two receivers. The constructor keeps the InterfaceSearchFragment when one
 * is given and otherwise keeps the MainActivity. A tap calls selectPlace on that interface, or
 * otherwise calls zoomToPlace on the activity with the place's latitude and longitude. Fonts for
 * the title and description are set once, when each holder is created.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.interfaces.InterfaceSearchFragment;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;

import java.util.ArrayList;
import java.util.List;

public class Adapter_search_page extends RecyclerView.Adapter<Adapter_search_page.MyViewHolder> {
    private Context context;
    /**
     * The empty initial list is replaced in the constructor by the caller's list, which is stored
     * without copying.
     */
    public List<PLACE_newer> places = new ArrayList<>();
    Utils utils;
    InterfaceSearchFragment interfaceSearchFragment = null;
    MainActivity activity;

    /**
     * Only one receiver is kept. When sff is non-null, the activity argument is ignored. When sff
     * is null, a non-null activity is needed, because every tap then goes to it.
     */
    public Adapter_search_page(Context c, List<PLACE_newer> places, InterfaceSearchFragment sff, MainActivity activity) {
        this.context = c;
        this.places = places;
        if(sff!=null)
            this.interfaceSearchFragment = sff;
        else
            this.activity = activity;
        utils = new Utils(context);
    }


    @NonNull
    @Override
    public Adapter_search_page.MyViewHolder onCreateViewHolder(@NonNull ViewGroup onCreateViewHolder, int viewType) {
        View currentView = LayoutInflater.from(context).inflate(R.layout.single_item_search_page, onCreateViewHolder, false);
        return new MyViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_search_page.MyViewHolder holder, final int position) {
        // The position is read from the holder rather than from the position parameter, and the
        // two are equal during a normal bind.
        final PLACE_newer place = places.get(holder.getAdapterPosition());

        holder.cardTitle.setText(place.getTitle());
        holder.cardDescription.setText(place.getDescription());
        // getIcon() is used as a drawable resource id.
        holder.cardIcon.setImageResource(place.getIcon());

        // The listener captures this bind's place, so a recycled card reports the place it
        // currently shows.
        holder.cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(interfaceSearchFragment!=null)
                    interfaceSearchFragment.selectPlace(place);
                else
                    activity.zoomToPlace(Double.valueOf(place.getLat()), Double.valueOf(place.getLon()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView cardIcon;
        TextView cardTitle, cardDescription;
        RelativeLayout cardContainer;

        MyViewHolder(final View itemView) {
            super(itemView);
            cardIcon = itemView.findViewById(R.id.cardIcon);
            cardTitle = itemView.findViewById(R.id.cardTitle);
            // Fonts are applied in the holder constructor rather than on each bind, because a
            // recycled holder keeps its typeface.
            utils.setFont_sans(cardTitle, Utils.FONT_iranSans);
            cardDescription = itemView.findViewById(R.id.cardDescription);
            utils.setFont_sans(cardDescription, Utils.FONT_iranSans);
            cardContainer = itemView.findViewById(R.id.cardContainer);
        }
    }
}
