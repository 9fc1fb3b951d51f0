/*
 * Lists SKN_ACTION entries, each row showing the action's index, title and four counts fetched
 * from Database_haj's DAO by the action id; two of those counts are also filtered by the stored
 * "rule" value. That value is read once from the "user" SharedPreferences when the adapter is
 * built, so a later change is not seen by this instance. Tapping a row passes its action to
 * Activity_eskan.openTasks.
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
import com.cymetra.haj.android.activities.Activity_eskan
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.SKN_ACTION

class Adapter_skn_actions(
    var context: Context,
    var actions: List<SKN_ACTION>,
    var activity: Activity_eskan
) : RecyclerView.Adapter<Adapter_skn_actions.MyViewHolder>() {

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val vNumber = itemView.findViewById<TextView>(R.id.textview_actionNumber)
        val vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        val vDone = itemView.findViewById<TextView>(R.id.textview_done)
        val vUndone = itemView.findViewById<TextView>(R.id.textview_undone)
        val vAll = itemView.findViewById<TextView>(R.id.textview_all)
        val vMe = itemView.findViewById<TextView>(R.id.textview_me)
        val vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)
    }

    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * Defaults to an empty string when no "rule" entry is stored.
     */
    var rule_id = sp.getString("rule", "")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_item_action, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return actions.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = actions[position]
        holder.vNumber.setText(model.index.toString())
        holder.vTitle.setText(model.title)
        // Each bind queries the database afresh instead of caching counts, so a row scrolled back
        // into view re-reads all four values.
        holder.vDone.setText(
            Database_haj(context).myDao().count_my_skn_done(model.id).toString()
        )
        // Unlike the other three counts, this one is the size of a returned list, filtered by both
        // rule_id and the action id.
        holder.vUndone.setText(
            Database_haj(context).myDao()
                .get_my_skn_undones(rule_id.toString(), model.id)
                .size
                .toString()
        )
        holder.vAll.setText(
            Database_haj(context).myDao()
                .count_all_skn_RulesActivities(model.id).toString()
        )
        // Scoped to this action and the current rule_id.
        holder.vMe.setText(
            Database_haj(context).myDao()
                .count_skn_myAll(model.id,rule_id.toString()).toString()
        )
        // The whole model goes to the owning activity, which decides what happens on tap.
        holder.vparent.setOnClickListener {
            activity.openTasks(model)
        }
    }

}
