/*
 * Lists notification strings kept in the "user" preferences and lets each one be deleted. The
 * constructor splits the stored string into the items list once. Each delete removes the row from
 * both the list and the RecyclerView, then writes the remaining items back joined with the same
 * ",,," separator. This keeps the stored value and the list in step.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Adapter_notifications extends RecyclerView.Adapter<Adapter_notifications.MyViewHolder> {

    Context context;
    List<String> items = new ArrayList<>();
    SharedPreferences sp;
    String source;

    public Adapter_notifications(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Notifications are stored as one string joined by ",,,"
        source = sp.getString("notifications", "");
        // An empty stored string is skipped because splitting "" yields one empty item, which
        // would show as a blank row. A stored "a,,,b" gives two rows.
        if (!source.isEmpty()) items.addAll(Arrays.asList(source.split(",,,")));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_item_notification, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        String item = items.get(position);
        holder.vText.setText(item);

        holder.vDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read from the holder at click time, because earlier deletes shift
                // the rows. A row already on its way out has no position and is left alone.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                items.remove(position);
                notifyItemRemoved(position);
                // apply writes in the background. Deleting the last item stores an empty string,
                // which the constructor later reads back as no items.
                sp.edit().putString("notifications", TextUtils.join(",,,", items)).apply();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView vText;
        ImageButton vDelete;

        public MyViewHolder(View v) {
            super(v);
            vDelete = v.findViewById(R.id.imagebutton_delete);
            vText = v.findViewById(R.id.textview_text);
        }
    }

}
