/*
 * Lists friends for Activity_sendSos with each friend's name, id and avatar, and asks for
 * confirmation when a row is tapped. The friend list comes from the constructor and is stored as
 * passed. Avatars load through Glide from the photo API, with the token and phone read from the
 * "user" preferences. A tap opens a dialog that cannot be cancelled, asks about sending an SOS,
 * and offers yes and no buttons, each of which dismisses the dialog.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_sendSos;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import java.util.ArrayList;
import java.util.List;

public class Adapter_selectContact extends RecyclerView.Adapter<Adapter_selectContact.MyViewHolder> {
    Context context;
    Utils utils;
    public List<FRIEND> friends = new ArrayList<>();
    SharedPreferences sp;
    Activity_sendSos activity_sendSos;

    public Adapter_selectContact(Context context, List<FRIEND> friends, Activity_sendSos activity_sendSos) {
        this.context = context;
        utils = new Utils(context);
        this.friends = friends;
        // These preferences supply "token" and "phone" for the avatar URL. A missing key yields
        // the literal string "null".
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.activity_sendSos = activity_sendSos;
    }

    @NonNull
    @Override
    public Adapter_selectContact.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_select_contact, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_selectContact.MyViewHolder holder, int position) {
        final FRIEND tempFriend = friends.get(position);

        holder.name.setText(tempFriend.getName());
        holder.number.setText(tempFriend.getId());
        // The literal "null" or an empty avatar id shows a centred no-image icon; any other value
        // loads the photo stretched with FIT_XY. The scale type is set in both branches because a
        // recycled holder keeps the previous row's setting.
        if (tempFriend.getAvatar().equals("null") || tempFriend.getAvatar().equals("")) {
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER);
            holder.avatar.setImageResource(R.drawable.ic_no_image);
        } else {
            holder.avatar.setScaleType(ImageView.ScaleType.FIT_XY);
            // The URL is the PHOTO API address, then "?", then the token, phone and avatar-id
            // pairs from utils.addGetParam, joined by "&".
            Glide.with(context)
                    .load(Constants.getApiUrl(context, Constants.APIS.PHOTO).concat("?")
                            .concat(utils.addGetParam("token", sp.getString("token", "null"))).concat("&")
                            .concat(utils.addGetParam("phone", sp.getString("phone", "null"))).concat("&")
                            .concat(utils.addGetParam("id", tempFriend.getAvatar())))
                    .into(holder.avatar);
        }

        // A tap anywhere on the row's card container opens the dialog.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of setCancelable(false), neither the back button nor a tap outside
                // closes the dialog; only its two buttons do. The title is set to the empty
                // string.
                new AlertDialog.Builder(context).setCancelable(false).setTitle("")
                        .setMessage(R.string.sendSos_areYouSure).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The yes button dismisses the dialog.
                        dialog.dismiss();

                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The no button dismisses the dialog as well.
                        dialog.dismiss();

                    }
                }).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;
        ImageView avatar;
        RelativeLayout parent;

        /**
         * Views are found once per holder and reused across binds.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textview_name);
            number = itemView.findViewById(R.id.textview_number);
            avatar = itemView.findViewById(R.id.imageview_avatar);
            parent = itemView.findViewById(R.id.cardContainer);


        }
    }
}
