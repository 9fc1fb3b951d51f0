/*
 * Lists friends inside Dialog_sync with a checkbox per row and records the user's picks in the
 * dialog's own fields, not in the adapter. Checking or unchecking a row updates
 * dialog_sync.hashMap and dialog_sync.requestsCount. Each bind shows a row as checked when hashMap
 * holds that row's position. Avatars load through Glide from the photo API, with the token and
 * phone read from the "user" preferences.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.dialog.Dialog_sync;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import java.util.List;

public class Adapter_sync extends RecyclerView.Adapter<Adapter_sync.MyViewHolder> {
    Context context;
    Utils utils;
    /**
     * The caller's list is stored as passed. Since the selection is keyed by position in this
     * list, reordering or removing friends would attach the stored picks to different friends.
     */
    public List<FRIEND> friends;
    SharedPreferences sp;
    /**
     * The dialog owns the selection state. This adapter only reads and writes its hashMap and
     * requestsCount fields.
     */
    Dialog_sync dialog_sync;

    public Adapter_sync(Context context, List<FRIEND> friends, Dialog_sync dialog_sync) {
        this.context = context;
        utils = new Utils(context);
        this.friends = friends;
        // These preferences supply "token" and "phone" for the avatar URL. A missing key yields
        // the literal string "null".
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.dialog_sync = dialog_sync;
    }

    @NonNull
    @Override
    public Adapter_sync.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_sync, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_sync.MyViewHolder holder, final int position) {
        final FRIEND tempFriend = friends.get(position);

        holder.name.setText(tempFriend.getName());
        holder.number.setText(tempFriend.getId());

        // The literal "null" or an empty avatar id shows a centred no-image icon; any other value
        // loads the photo with FIT_XY. The scale type is set in both branches because recycled
        // holders keep the last setting.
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

        // A check stores the friend id under the row's adapter position, and an uncheck removes
        // that key. requestsCount moves by one on each toggle. For example, checking rows 0 and 2
        // gives {0: id0, 2: id2} and a count of 2. A recycled row first shows this row's own state,
        // with the listener off so that showing it changes nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(dialog_sync.hashMap.containsKey(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The key is the holder's position at the moment of the click, which matches
                    // the bind position while the list is unchanged.
                    dialog_sync.hashMap.put(holder.getAdapterPosition(), tempFriend.getId());
                    dialog_sync.requestsCount++;
                } else {
                    dialog_sync.hashMap.remove(holder.getAdapterPosition());
                    // The count moves in step with the listener calls. For example, checking row 1
                    // and then unchecking it leaves hashMap without key 1 and the count back where
                    // it started.
                    dialog_sync.requestsCount--;
                }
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
        AppCompatCheckBox checkBox;
        ImageView avatar;
        RelativeLayout parent;

        /**
         * Views are found once per holder and reused across binds.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textview_name);
            number = itemView.findViewById(R.id.textview_number);
            checkBox = itemView.findViewById(R.id.checkbox_sync);
            avatar = itemView.findViewById(R.id.imageview_avatar);
            parent = itemView.findViewById(R.id.cardContainer);


        }
    }
}
