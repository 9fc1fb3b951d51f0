/*
 * Shows a list of CATEGORY items as rows of a title and an icon, and turns a tap on a row into a
 * call to MainActivity.filter with that row's title. The list given at construction is read
 * directly on every bind and count. Changes the caller makes to it appear only after the caller
 * notifies the adapter.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.sampleClasses.CATEGORY;

import java.util.List;

public class Adapter_categories extends RecyclerView.Adapter<Adapter_categories.MyViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder index into it by adapter
     * position.
     */
    private List<CATEGORY> categories;
    Context context;
    private MainActivity activity;

    public Adapter_categories(Context context, List<CATEGORY> categories, MainActivity activity) {
        this.context = context;
        this.categories = categories;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Adapter_categories.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_categories_dialog, parent, false);
        Adapter_categories.MyViewHolder vh = new Adapter_categories.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter_categories.MyViewHolder holder, int position) {
        final CATEGORY category = categories.get(position);

        holder.title.setText(category.getTitle());
        holder.icon.setImageResource(category.getIcon());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives the title string as the filter key, not the position or
                // the CATEGORY object.
                activity.filter(category.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the three views once per inflated row, so later binds reuse them without searching
     * the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        ImageButton icon;

        public MyViewHolder(View v) {
            super(v);

            // The container is the view that receives the click listener, so the whole row area
            // responds to a tap, not just the icon or text.
            container = v.findViewById(R.id.categoryContainer);
            icon = v.findViewById(R.id.categoryImage);
            title = v.findViewById(R.id.categoryText);
        }
    }

}
