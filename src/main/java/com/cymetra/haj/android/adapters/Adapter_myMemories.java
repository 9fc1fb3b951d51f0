/*
 * Shows the user's own MEMORY posts, each with a name, description, date, optional photo and
 * avatar, and lets each one be opened or deleted. Images load through Glide with requests built by
 * the app's Utils.headerGlide from the current auth parameters. A delete posts the memory id to
 * the GET_POST API with the auth id and hash as headers and keeps a waiting dialog up until the
 * reply or an error arrives. Only a status of 0 removes the matching row from the shared list.
 * Setting the showAnimation flag from outside makes the next bind fade the background of the last
 * row once.
 */
package com.cymetra.haj.android.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.Activity_newsAndMemories;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.MEMORY;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_myMemories extends RecyclerView.Adapter<Adapter_myMemories.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, so the removals done in removeMemory change the same list object the
     * caller passed in.
     */
    List<MEMORY> memories;
    SharedPreferences sp;
    /**
     * The library Utils is used here only to build the waiting dialog; mUtils is the app's own
     * Utils and supplies the auth parameters.
     */
    Utils utils;
    com.cymetra.haj.android.Utils mUtils;
    FragmentManager manager;
    /**
     * Set to true from outside. The first bind after that clears it, whichever row is being bound.
     */
    public boolean showAnimation = false;

    public Adapter_myMemories(Context context, List<MEMORY> memories, SharedPreferences sp, FragmentManager manager) {
        this.context = context;
        this.memories = memories;
        this.sp = sp;
        utils = new Utils(context);
        mUtils = new com.cymetra.haj.android.Utils(context);
        this.manager = manager;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_my_memory, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final MEMORY memory = memories.get(position);

        holder.mTextViewName.setText(memory.getName());
        holder.mTextViewDescription.setText(memory.getDescription());
        holder.mTextViewDate.setText(memory.getDate());

        Log.e("ttt", memory.getPhoto());
        // Read again on every bind, so each image request uses the credentials stored at that
        // moment.
        final AUTH auth = mUtils.getAuthParams();
        // Both the text "null" and the empty string mean there is no photo. In that case the whole
        // image container is hidden, not just the image view.
        if (!memory.getPhoto().equals("null") && !memory.getPhoto().equals("")) {
            holder.imageParent.setVisibility(View.VISIBLE);
            holder.mImageViewPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context)
                .load(com.cymetra.haj.android.Utils.headerGlide(context, memory.getPhoto(), auth))
                .into(holder.mImageViewPhoto);
        } else {
            holder.imageParent.setVisibility(View.GONE);
        }

        if (!memory.getAvatar().equals("null") && !memory.getAvatar().equals("")) {
            Glide.with(context)
                .load(com.cymetra.haj.android.Utils.headerGlide(context, memory.getAvatar(), auth))
                .into(holder.mImageViewAvatar);
        } else {
            holder.mImageViewAvatar.setImageResource(R.drawable.ic_avatar_polaceholder);
        }

        // Highlight the newest item once by fading its background
        if (showAnimation) {
            // Only the row at the last position fades: with 5 memories, the fade runs when
            // position 4 is bound. If another row is bound first, the flag is still cleared below
            // and no fade runs.
            if (position == memories.size() - 1) {
                // Animates the view's backgroundColor property from the first ARGB value to the
                // second. The ArgbEvaluator set below blends each channel separately, where plain
                // int interpolation would pass through unrelated colours.
                ValueAnimator colorAnimation = ObjectAnimator.ofInt(holder.parent, "backgroundColor", 0xffd32f2f, 0xfffafafa);
                colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                colorAnimation.setDuration(1500);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.start();
            }
            showAnimation = false;
        }
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen in memory mode, passing only the post id rather than the
                // displayed fields.
                Intent i = new Intent(context, Activity_newsAndMemories.class);
                i.putExtra("type", "memory");
                i.putExtra("post_id", memory.getId());
                context.startActivity(i);
            }
        });

        // The memory's id is passed rather than the position, so the row removed is wherever it
        // sits when the server answers.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMemory(memory.getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return memories.size();
    }


    private void removeMemory(String id) {

        // The id is sent as a JSON body holding a single "id" property.
        JsonObject params = new JsonObject();
        params.addProperty("id", id);

        AUTH auth = new com.cymetra.haj.android.Utils(context).getAuthParams();
        // Shown before the request starts and dismissed in both onResponse and onError, so it
        // stays up for the whole request.
        final Module_dialogWaiting dialogWaiting = utils.module_waitingDialog(manager);

        AndroidNetworking.post(Constants.getApiUrl(context, Constants.APIS.GET_POST))
            .addQueryParameter("t", "5")
            .addHeaders("id", auth.id)
            .addHeaders("hash", auth.hash)
            .addBodyParameter(params)
            .setPriority(Priority.IMMEDIATE)
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.e("response", response.toString());
                    try {
                        // Any status other than 0 leaves the list untouched and shows the
                        // not-removed message instead.
                        if (response.getInt("status") == 0) {
                            // The row of this memory id goes, wherever it sits now.
                            for (int i = 0; i < memories.size(); i++)
                                if (memories.get(i).getId().equals(id)) { memories.remove(i); notifyItemRemoved(i); break; }
                            Toast.makeText(context, R.string.fragment_myMemories_removed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.fragment_myMemories_notRemoved, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        // If the reply has no integer status, neither toast appears, but the
                        // dialog is still dismissed below.
                        e.printStackTrace();
                    }
                    dialogWaiting.dismiss();
                }

                @Override
                public void onError(ANError anError) {

                    Log.e("response", anError.toString());
                    // On a network or server error the row stays in the list and no toast is
                    // shown.
                    dialogWaiting.dismiss();
                }
            });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageViewPhoto, mImageViewAvatar;
        TextView mTextViewDescription, mTextViewName, mTextViewDate;
        RelativeLayout parent, imageParent;
        Button remove;

        MyViewHolder(View v) {
            super(v);
            mImageViewPhoto = v.findViewById(R.id.imageview_photo);
            mImageViewAvatar = v.findViewById(R.id.imageview_avatar);
            mTextViewDescription = v.findViewById(R.id.textview_description);
            mTextViewName = v.findViewById(R.id.textview_name);
            mTextViewDate = v.findViewById(R.id.textview_date);
            parent = v.findViewById(R.id.cardContainer);
            imageParent = v.findViewById(R.id.containerR_image);
            remove = v.findViewById(R.id.button_remove);

        }

    }

}
