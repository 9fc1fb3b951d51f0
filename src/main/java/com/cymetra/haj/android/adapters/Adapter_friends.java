/*
 * Shows the entries of the public friends list, each with a name, a reformatted number, a share
 * indicator and an avatar. The list starts empty and the adapter has no setter, so the owner fills
 * the field directly and notifies the adapter. Glide fetches each avatar from the photo API URL,
 * with the token and phone saved in the "user" preferences and the friend's avatar id appended as
 * query parameters. Rows without an avatar get a placeholder drawable.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import java.util.ArrayList;
import java.util.List;

public class Adapter_friends extends RecyclerView.Adapter<Adapter_friends.MyViewHolder> {

    /**
     * Public and mutable: callers add to it directly and must notify the adapter themselves,
     * because nothing here watches for changes.
     */
    public List<FRIEND> friends = new ArrayList<>();

    Context context;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Utils utils;
    AppCompatActivity activity;

    public Adapter_friends(Context context, AppCompatActivity activty) {
        this.context = context;
        // Read in onBindViewHolder for the token and phone sent with each photo request; the text
        // "null" is sent when either value is missing.
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        utils = new Utils(context);
        this.activity = activty;
    }

    @NonNull
    @Override
    public Adapter_friends.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_friend, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter_friends.MyViewHolder holder, final int position) {
        final FRIEND friend = friends.get(position);
        holder.name.setText(friend.getName());
        // Only the first "0098" in the id is replaced with "0", so "00989121234567" is shown as
        // "09121234567". An id without that substring is shown unchanged.
        holder.number.setText(friend.getId().replaceFirst("0098", "0"));
        // Visibility is set in both branches because a recycled holder keeps whatever state it had
        // for the row it showed before.
        if (friend.isShareLocation()) {
            holder.share.setVisibility(View.VISIBLE);
        } else {
            holder.share.setVisibility(View.GONE);
        }


        // The avatar value must be non-null, since equals is called on it. Both the text "null"
        // and the empty string count as having no avatar and fall through to the placeholder.
        if (!friend.getAvatar().equals("null") && !friend.getAvatar().equals("")) {
            Glide.with(context)
                    .load(Constants.getApiUrl(context, Constants.APIS.PHOTO)
                            .concat("?")
                            .concat(Utils.addGetParam("token", sp.getString("token", "null")))
                            .concat("&")
                            .concat(Utils.addGetParam("phone", sp.getString("phone", "null")))
                            .concat("&")
                            .concat(Utils.addGetParam("id", friend.getAvatar()))
                    )
                    .into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.ic_no_image);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, number;
        ImageView avatar, share;

        public MyViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.imageview_avatar);
            name = v.findViewById(R.id.textview_name);
            number = v.findViewById(R.id.textview_number);
            share = v.findViewById(R.id.share);
        }

    }

}
