/*
 * Fills a RecyclerView with one fixed row inflated from the download-item layout. No data list is
 * held, so the row shows only what the layout itself contains.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;

public class Adapter_downloadMaps extends RecyclerView.Adapter<Adapter_downloadMaps.MyViewHolder> {

    Context context;

    public Adapter_downloadMaps(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_download, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 1, so onBindViewHolder is only called with position 0.
        return 1;
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;

        public MyViewHolder(View v) {
            super(v);
            // This card container is the view that onBindViewHolder attaches a click listener to.
            parent=v.findViewById(R.id.cardContainer);
        }
    }

}
