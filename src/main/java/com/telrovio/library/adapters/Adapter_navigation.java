/*
 * Feeds a RecyclerView with navigation drawer rows parsed from a resource id by
 * Utils.navigationParser. Each entry whose type is "item" becomes an icon-and-title row, and every
 * other entry becomes a divider row whose title shows only when it is non-empty. The gravity
 * passed in picks the right-hand layouts for Gravity.RIGHT and the left-hand ones for any other
 * value, so the rows mirror the drawer side.
 */
package com.telrovio.library.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovio.library.NAVIGATION;
import com.telrovio.library.R;
import com.telrovio.library.Utils;

import java.util.List;

public class Adapter_navigation extends  RecyclerView.Adapter<Adapter_navigation.MyViewHolder>{
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_GROUP = 2;
    ImageView tempImageView;
Context context;

    Utils utils;
    int navigationFileId;
    public List<NAVIGATION> navigations;
    TextView tempTextView;
    View tempView;
    private int gravity;
    SharedPreferences sp;
    /**
     * Stays -1 unless the "modules" preferences already hold a "navigation_id" key, in which case
     * the stored int replaces it.
     */
    int hostId=-1;

    public Adapter_navigation(Context context, int gravity, int navigationFileId) {
        this.context = context;
        utils=new Utils(context);
        sp   = context.getSharedPreferences("modules",Context.MODE_PRIVATE);
        if (sp.contains("navigation_id")) {
            hostId=sp.getInt("navigation_id",0);
        }

        // navigations is public and is read directly by the drawer fragment's touch handler, so
        // positions there must match this list.
        navigations=utils.navigationParser(navigationFileId);
        this.gravity=gravity;
        this.navigationFileId=navigationFileId;

    }




    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, so anything that is not TYPE_ITEM gets a divider
        // layout.
        if(viewType==TYPE_ITEM) {
            if(gravity==Gravity.RIGHT)
                view = inflater.inflate(R.layout.single_item_navigation_drawer_right__item, parent, false);
            else
                view = inflater.inflate(R.layout.single_item_navigation_drawer_left__item, parent, false);
        }
        else{
            if(gravity==Gravity.RIGHT)
                view = inflater.inflate(R.layout.single_item_navigation_drawer_right__divider, parent, false);
            else
                view = inflater.inflate(R.layout.single_item_navigation_drawer_left__divider, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        NAVIGATION current = navigations.get(position);

        // Divider rows touch only title, so their layouts need no icon view.
        if(holder.getItemViewType()==TYPE_ITEM){
            holder.title.setText(current.getItem().getTitle());
            holder.icon.setImageResource(current.getItem().getIcon());
        } else if(holder.getItemViewType()==TYPE_GROUP) {
            // An empty group title hides the text view with GONE so the divider takes no header
            // space; the VISIBLE branch restores it because a recycled holder may arrive hidden.
            if(!current.getGroup().getTitle().equalsIgnoreCase(""))
            {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(current.getGroup().getTitle());
            }
            else{
                holder.title.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return navigations.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Matching is case-sensitive, so "Item" and "divider" both map to TYPE_GROUP.
        if (navigations.get(position).getType().equals("item")) {
            return TYPE_ITEM;
        }
        return TYPE_GROUP;
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;
        RelativeLayout parent;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.imageview_icon);
            title= itemView.findViewById(R.id.textview_title);
            parent = itemView.findViewById(R.id.cardContainer);
        }
    }

}
