/*
 * Shows a list of MEMORY records as cards, each with a name, a description, a date, an optional
 * photo and an avatar. onCreateViewHolder inflates one card layout, and MyViewHolder looks up its
 * child views a single time. onBindViewHolder then fills those views from the memory at the given
 * position. Both images load through Glide from a value built by Utils.headerGlide with the auth
 * parameters from Utils.getAuthParams. Tapping a card opens Activity_newsAndMemories for that
 * memory.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_newsAndMemories;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.MEMORY;

import java.util.List;

public class Adapter_othersMemories extends RecyclerView.Adapter<Adapter_othersMemories.MyViewHolder> {

    private Context context;
    /**
     * The caller's list is stored as passed, not copied, so getItemCount and onBindViewHolder read
     * whatever that list holds at the time.
     */
    List<MEMORY> memories;
    SharedPreferences sp;
    Utils utils;


    public Adapter_othersMemories(Context context, List<MEMORY> memories, SharedPreferences sp) {
        this.context = context;
        this.memories = memories;
        this.sp = sp;
        // One Utils is made per adapter and reused on every bind to read the auth parameters.
        utils = new Utils(context);
    }


    @androidx.annotation.NonNull
    @Override
    public Adapter_othersMemories.MyViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup onCreateViewHolder, int viewType) {
        View currentView = LayoutInflater.from(context).inflate(R.layout.single_item_memory, onCreateViewHolder, false);
        return new MyViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull final Adapter_othersMemories.MyViewHolder holder, int position) {

        final MEMORY memory = memories.get(position);

        holder.mTextViewName.setText(memory.getName());
        holder.mTextViewDescription.setText(memory.getDescription());
        holder.mTextViewDate.setText(memory.getDate());
        // The auth parameters are read once per bind and shared by both image loads below.
        AUTH tempAuth = utils.getAuthParams();

        // The literal text "null" and the empty string both mean no photo, and the whole image
        // container is hidden so the card collapses. getPhoto() must return a non-null string
        // here.
        if (memory.getPhoto().equals("null") || memory.getPhoto().equals("")) {
            holder.imageParent.setVisibility(View.GONE);
        }else{
            // VISIBLE is set explicitly because a recycled holder may still be GONE from an
            // earlier memory that had no photo.
            holder.imageParent.setVisibility(View.VISIBLE);
            holder.mImageViewPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(Utils.headerGlide(context, memory.getPhoto(), tempAuth)).into(holder.mImageViewPhoto);
        }

        if (memory.getAvatar().equals("null") || memory.getAvatar().equals("")) {
            // Setting the placeholder replaces any avatar that a recycled holder still shows from
            // an earlier row.
            holder.mImageViewAvatar.setImageResource(R.drawable.ic_avatar_polaceholder);
        }else{
            Glide.with(context).load(Utils.headerGlide(context, memory.getAvatar(), tempAuth)).into(holder.mImageViewAvatar);
        }

        // The listener captures this bind's memory, and each rebind replaces it, so a tap opens
        // the memory the card currently shows.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Activity_newsAndMemories.class);
                // The target activity receives the extras "type" = "memory" and "post_id" = this
                // memory's id.
                i.putExtra("type", "memory");
                i.putExtra("post_id", memory.getId());
                context.startActivity(i);
            }
        });



    }


    @Override
    public int getItemCount() {
        return memories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageViewPhoto;
        ImageView mImageViewAvatar;
        TextView mTextViewDescription;
        TextView mTextViewName;
        TextView mTextViewDate;
        RelativeLayout imageParent;
        RelativeLayout parent;


        /**
         * Views are found once per holder and then reused across binds, so binding does no view
         * lookups.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            mImageViewPhoto = itemView.findViewById(R.id.imageview_photo);
            mImageViewAvatar = itemView.findViewById(R.id.imageview_avatar);
            mTextViewDescription = itemView.findViewById(R.id.textview_description);
            mTextViewName = itemView.findViewById(R.id.textview_name);
            mTextViewDate = itemView.findViewById(R.id.textview_date);
            imageParent = itemView.findViewById(R.id.containerR_image);
            parent = itemView.findViewById(R.id.cardContainer);
        }
    }
}
