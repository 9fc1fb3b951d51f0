/*
 * Lists JOIN_PERSON search results by full name and id, and opens Activity_profile for the tapped
 * person. refreshResults replaces the whole list and redraws every row. Auth parameters are read
 * once in the constructor and reused for every avatar request. The "rule" value in the "user"
 * preferences decides whether the avatar view is shown and loaded.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_profile;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.JOIN_PERSON;

import java.util.ArrayList;
import java.util.List;

public class Adapter_localZaerSearch extends RecyclerView.Adapter<Adapter_localZaerSearch.MyViewHolder> {

    Context context;
    Utils utils;
    AUTH auth;
    SharedPreferences sp;

    /**
     * Starts empty, so getItemCount returns 0 until the first refreshResults call.
     */
    private List<JOIN_PERSON> persons = new ArrayList<>();

    public Adapter_localZaerSearch(Context context) {
        this.context = context;
        utils = new Utils(context);
        // Fetched once here, so every later avatar request reuses these values even if the stored
        // credentials change.
        auth = utils.getAuthParams();
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_zaer, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final JOIN_PERSON person = persons.get(position);

        // Joins name and family with a single space, so "X" and "Y" display as "X Y".
        holder.name.setText(person.getName() + " " + person.getFamily());
        holder.id.setText(person.getId());

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the person's id is passed to the profile screen, under the "id" extra.
                Intent i = new Intent(context, Activity_profile.class);
                i.putExtra("id", person.getId());
                context.startActivity(i);
            }
        });

        // Avatars are only shown to users with full access
        if (sp.getString("rule", "").equals("دسترسی کامل")) {
            holder.avatar.setVisibility(View.VISIBLE);
            // The circle crop applies to the loaded image, and the same placeholder drawable shows
            // while the image loads and when the request fails.
            Glide.with(context)
                    .load(Utils.headerGlideAvatar(context, person.getId(), auth))
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_avatar_polaceholder)
                            .error(R.drawable.ic_avatar_polaceholder)
                    )
                    .into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    /**
     * Keeps the given list by reference rather than copying it. notifyDataSetChanged rebinds every
     * visible row, because no per-item difference is computed.
     */
    public void refreshResults(List<JOIN_PERSON> results) {
        persons = results;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, id;
        ImageView avatar;
        ConstraintLayout parent;

        MyViewHolder(@NonNull View v) {
            super(v);
            name = v.findViewById(R.id.textview_name);
            avatar = v.findViewById(R.id.imageview_avatar);
            id = v.findViewById(R.id.textview_nationalNumber);
            parent = v.findViewById(R.id.cardContainer);
        }
    }

}
