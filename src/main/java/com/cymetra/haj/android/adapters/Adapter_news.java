/*
 * Shows NEWS items with a title, description, date and photo. A tap opens Activity_newsAndMemories
 * in news mode, with the item's photo, title, description and link as extras. The public news list
 * is read directly on each bind and count, so the owner can replace or extend it and then notify
 * the adapter. Errors while filling a row are caught and logged, so a bad item leaves its row
 * partly filled instead of stopping the bind.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_newsAndMemories;
import com.cymetra.haj.android.sampleClasses.NEWS;

import java.util.List;

public class Adapter_news extends RecyclerView.Adapter<Adapter_news.MyViewHolder> {

    private Context context;
    public List<NEWS> news;
    Utils utils;

    public Adapter_news(Context context, List<NEWS> news) {
        this.context = context;
        this.news = news;
        utils = new Utils(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_news, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final NEWS news = this.news.get(position);

        try {
            holder.description.setText(news.getDescription());
            holder.title.setText(news.getTitle());
            holder.date.setText(news.getDate());

            // The null check comes first, so neither equals call runs on null. The text "null" and
            // the empty string also fall back to the placeholder.
            if (news.getPhoto() != null && !news.getPhoto().equals("null") && !news.getPhoto().equals("")) {
                // The photo value goes to Glide as given, with no auth headers, so it has to be a
                // URL or path Glide can load directly.
                Glide.with(context).load(news.getPhoto()).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.haj_placeholder);
            }
        } catch (Exception e) {
            Log.e("ttt", e.toString());
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Memories pass only an id, but news passes every displayed field as an extra.
                Intent i = new Intent(context, Activity_newsAndMemories.class);
                i.putExtra("type", "news");
                i.putExtra("photo", news.getPhoto());
                i.putExtra("title", news.getTitle());
                i.putExtra("description", news.getDescription());
                i.putExtra("link", news.getLink());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // RecyclerView queries the count often, so this logs on every such query.
        Log.e("tttt", String.valueOf(news.size()));
        return news.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView date, title, description;
        RelativeLayout parent;

        MyViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageview_Image);
            date = v.findViewById(R.id.textview_date);
            title = v.findViewById(R.id.textview_title);
            description = v.findViewById(R.id.textview_description);
            parent = v.findViewById(R.id.cardContainer);
        }

    }

}
