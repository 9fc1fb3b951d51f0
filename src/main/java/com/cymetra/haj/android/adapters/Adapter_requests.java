/*
 * Lists friend requests with two checkboxes per row, one for the relation and one for location
 * sharing, and sends each toggle to the server. Nothing in this class fills the public friends
 * list, so it stays empty until it is set from outside. Each checkbox change posts a REQUEST with
 * the stored token, the friend's id and a type code to "ab1/request". A reply with status 0 shows
 * a toast and calls Fragment_requests.loadRequest; any other reply, or a network error, shows an
 * error toast. Avatars load through Glide from the photo API.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.fragments.Fragment_requests;
import com.cymetra.haj.android.sampleClasses.FRIEND;
import com.cymetra.haj.android.sampleClasses.REQUEST;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_requests extends RecyclerView.Adapter<Adapter_requests.MyViewHolder> {
    Context context;
    /**
     * The list is public and starts empty, so getItemCount is 0 until it is replaced or filled.
     */
    public List<FRIEND> friends = new ArrayList<>();
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Utils utils;
    Fragment_requests fragment_requests;
    AppCompatActivity activity;

    public Adapter_requests(Context context, Fragment_requests fragment_requests, AppCompatActivity activity) {
        this.context = context;
        // The "user" preferences supply "token" and "phone". A missing key yields the literal
        // string "null", which is then sent as is.
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        utils = new Utils(context);
        this.fragment_requests = fragment_requests;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Adapter_requests.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_request, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_requests.MyViewHolder holder, final int position) {
        final FRIEND tempFriend = friends.get(position);

        // Both listeners are cleared before the setChecked calls below. Otherwise, restoring this
        // row's state on a recycled holder would fire the previous row's listener and post a
        // request for the wrong friend.
        holder.inRel.setOnCheckedChangeListener(null);
        holder.accessLocation.setOnCheckedChangeListener(null);


        // The default drawable is set first, so a recycled holder does not keep showing the
        // previous friend's picture.
        holder.avatar.setImageResource(R.drawable.avatar);
        holder.name.setText(tempFriend.getName());
        // replaceFirst swaps the first occurrence of "0098" for "0", so "00981234" becomes
        // "01234". An id without that text is shown unchanged.
        holder.number.setText(tempFriend.getId().replaceFirst("0098", "0"));
        holder.inRel.setChecked(tempFriend.isInRel());
        holder.accessLocation.setChecked(tempFriend.isShareLocation());
        // The location checkbox shows only for friends already in relation. Visibility is set in
        // both branches because a recycled row may carry the other state.
        if (tempFriend.isInRel()) {
            holder.accessLocation.setVisibility(View.VISIBLE);
        } else holder.accessLocation.setVisibility(View.GONE);


        holder.inRel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                REQUEST r = new REQUEST();
                r.token = sp.getString("token", "null");
                r.rel = tempFriend.getId();
                // The code follows the checkbox's new state: checked sends 2 and unchecked sends
                // 3.
                r.t = holder.inRel.isChecked() ? 2 : 3;

                // Each toggle sends its own POST at IMMEDIATE priority, with the REQUEST object
                // passed as the body parameters.
                AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(context, "ab1/request"))
                        .addBodyParameter(r)
                        .setPriority(Priority.IMMEDIATE)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without "status" defaults to 1, so only an explicit 0 counts as
                        // success.
                        int status = response.optInt("status", 1);
                        if (status == 0) {
                            // The message depends on the checkbox state when the reply arrives,
                            // not when it was tapped. A second toggle before the reply therefore
                            // changes which toast shows.
                            if (holder.inRel.isChecked())
                                Toast.makeText(context, R.string.acceptedAndCanFindYou, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, R.string.decline_request, Toast.LENGTH_LONG).show();
                            // On success the fragment reloads its requests, which refreshes the
                            // rows from the server. On failure the checkbox keeps the state the
                            // user gave it.
                            fragment_requests.loadRequest();
                        } else
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or parsing failure shows the same short error toast as a
                        // non-zero status.
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        holder.accessLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                REQUEST r = new REQUEST();
                r.token = sp.getString("token", "null");
                r.rel = tempFriend.getId();
                // Checked sends 4 and unchecked sends 5. The rest of the flow matches the relation
                // checkbox above.
                r.t = holder.accessLocation.isChecked() ? 4 : 5;
                AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(context, "ab1/request"))
                        .addBodyParameter(r)
                        .setPriority(Priority.IMMEDIATE)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int status = response.optInt("status", 1);
                        if (status == 0) {
                            // As with the relation toast, the message depends on the checkbox
                            // state when the reply arrives.
                            if (holder.accessLocation.isChecked())
                                Toast.makeText(context, R.string.accept_location, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, R.string.decline_location, Toast.LENGTH_LONG).show();
                            fragment_requests.loadRequest();
                        } else
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The literal "null" or an empty avatar id means there is no photo, and the default
        // drawable set earlier is replaced by the no-image icon.
        if (tempFriend.getAvatar().equals("null") || tempFriend.getAvatar().equals(""))
            holder.avatar.setImageResource(R.drawable.ic_no_image);
        else {
            // The URL is the PHOTO API address, then "?", then the token, phone and avatar-id
            // pairs from utils.addGetParam, joined by "&".
            Glide.with(context)
                    .load(Constants.getApiUrl(context, Constants.APIS.PHOTO).concat("?")
                            .concat(utils.addGetParam("token", sp.getString("token", "null"))).concat("&")
                            .concat(utils.addGetParam("phone", sp.getString("phone", "null"))).concat("&")
                            .concat(utils.addGetParam("id", tempFriend.getAvatar())))
                    .into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView avatar;
        TextView name;
        TextView number;
        CheckBox inRel;
        CheckBox accessLocation;

        /**
         * Views are found once per holder and reused across binds.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageview_avatar);
            name = itemView.findViewById(R.id.textview_name);
            number = itemView.findViewById(R.id.textview_number);
            inRel = itemView.findViewById(R.id.in_rel);
            accessLocation = itemView.findViewById(R.id.access_location);

        }
    }
}
