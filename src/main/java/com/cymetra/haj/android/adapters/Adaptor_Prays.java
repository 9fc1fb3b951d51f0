/*
 * Shows a list of prayer title strings in a RecyclerView, one card per string numbered from 1, and
 * opens activity_single_pray when a card is tapped. onCreateViewHolder inflates single_item_pray,
 * MyViewHolder looks up its number, title and card views, and onBindViewHolder fills them and
 * attaches a click handler that sends the item's position and title as extras.
 */
package com.cymetra.haj.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.activity_single_pray;

import java.util.List;

public class Adaptor_Prays extends RecyclerView.Adapter<Adaptor_Prays.MyViewHolder>
{
    private Context context;
    /**
     * Holds the caller's list reference as given; getItemCount and onBindViewHolder both read it
     * directly.
     */
    List<String> prays;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView number, title;
        public LinearLayout card;

        MyViewHolder(View view)
        {
            super(view);
            number=view.findViewById(R.id.number);
            title= view.findViewById(R.id.cardTitle);
            card=view.findViewById(R.id.card);
        }
    }
    public Adaptor_Prays(Context context,List<String> prays)
    {
        this.context=context;
        this.prays=prays;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_item_pray, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position)
    {
        final String pray=prays.get(position);
        holder.title.setText(pray);
        // The shown number is one-based while the "id" extra sent on click is the zero-based
        // index: the first title shows "1" but sends id 0.
        holder.number.setText(Integer.toString(position+1));
        // The listener captures position and title at bind time, so a holder rebound to another
        // row gets a fresh listener carrying the new values.
        holder.card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(context, activity_single_pray.class);
                intent.putExtra("id",position);
                intent.putExtra("title",pray);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return prays.size();
    }
}
