/*
 * Lists B3 targets with their title and description. Tapping a row stores it in the global
 * selectorTarget and then calls openGenericForm on the host. Adapter_genericForm relies on this
 * order, because its constructor reads selectorTarget with !!.
 */
package com.cymetra.haj.android.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.interfaces.interface_generics
import com.cymetra.haj.android.activities.selectorTarget
import com.cymetra.haj.android.sampleClasses.B3

class Adapter_genericSelector(
    var context: Context,
    var targets: List<B3>,
    var activity: interface_generics
) : RecyclerView.Adapter<Adapter_genericSelector.MyViewHolder>() {

    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    var rule_id = sp.getString("rule", "")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.single_item_generic_selector, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return targets.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val target = targets.get(position)
        with(holder)
        {
            vTitle.text = target.title
            vSubtitle.text = target.description
            vparent.setOnClickListener()
            {
                // This must come before openGenericForm; if the order is swapped, the form adapter
                // would read a stale or null target.
                selectorTarget=target
                activity.openGenericForm()
            }
        }
    }

    /**
     * The views are looked up once per inflated row and reused when the row is rebound.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        val vSubtitle = itemView.findViewById<TextView>(R.id.textview_subtitle)
        val vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)
    }
}
