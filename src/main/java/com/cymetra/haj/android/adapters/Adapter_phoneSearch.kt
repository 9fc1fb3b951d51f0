/*
 * Shows JOIN_PHONE contacts in a RecyclerView, inflating one single_item_emergency_call row per
 * entry, and hands a tapped row's number to the phone's dialer. Both the row count and each bind
 * read the current numbers list, so a caller that replaces the list must also notify the adapter;
 * nothing here does.
 */
package com.cymetra.haj.android.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.sampleClasses.JOIN_PHONE

class Adapter_phoneSearch(
    var context: Context,
) : RecyclerView.Adapter<Adapter_phoneSearch.MyViewHolder>() {

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        var vRule = itemView.findViewById<TextView>(R.id.textview_rule)
        var vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)
    }

    /**
     * Starts empty, so no rows appear until a caller assigns a list.
     */
    var numbers: List<JOIN_PHONE> = ArrayList<JOIN_PHONE>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                MyViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.single_item_emergency_call, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return numbers.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = numbers[position]
        // The title joins name and family with a single space, and the second line puts the fixed
        // label before pt.
        holder.vTitle.setText(model.name + " " + model.family)
        holder.vRule.setText("سمت : " + model.pt)
        holder.vparent.setOnClickListener {
            val dial = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            dial.data = Uri.parse("tel:" + model.number)
            context.startActivity(dial)
        }
    }

}
