/*
 * Shows each KGZ_ACTION with its index, its title and four counts: done, undone, all and the
 * user's own. The counts come from DAO queries filtered by the action id and the "act_cat_id"
 * preference, and the undone and own counts are also filtered by the stored rule. Tapping a row
 * hands the action to Activity_tasks.openTasks.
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
import com.cymetra.haj.android.activities.Activity_tasks
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION

class Adapter_kgz_actions(var context: Context, var actions: List<KGZ_ACTION>,var activity: Activity_tasks) : RecyclerView.Adapter<Adapter_kgz_actions.MyViewHolder>() {
    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * rule_id is read once, when the adapter is created, and may be null.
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
        val item = actions.get(position)
        with(holder)
        {
          vNumber.text=item.index.toString()
            vTitle.text=item.title
            // act_cat_id is read again on every bind, so a changed preference shows on the next
            // bind; when it is missing, the empty string is used.
            val actCatId=sp.getString("act_cat_id","") ?: ""
            // Every bind creates Database_haj instances and runs four queries synchronously.
            vDone.text=Database_haj(context).myDao().count_my_kgz_done(item.id,actCatId).toString()
            // On a nullable String, toString turns null into the text "null", so a missing rule is
            // passed as "null" and not as an empty string.
            val ruleId =rule_id.toString()
            // The undone count is the size of a fully loaded list and not a SQL count, so every
            // undone row is read.
            vUndone.text=( Database_haj(context).myDao().get_my_kgz_undones(ruleId,item.id,actCatId).size).toString()
            vAll.text=Database_haj(context).myDao().count_all_kgz_RulesActivities(item.id,actCatId).toString()
            vMe.text=Database_haj(context).myDao().count_kgz_myAll(item.id,ruleId,actCatId).toString()

           vparent.setOnClickListener{
               activity.openTasks(item)
           }

        }
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val vNumber = itemView.findViewById<TextView>(R.id.textview_actionNumber)
        val vTitle = itemView.findViewById<TextView>(R.id.textview_title)

        val vDone=itemView.findViewById<TextView>(R.id.textview_done)
        val vUndone=itemView.findViewById<TextView>(R.id.textview_undone)
        val vAll=itemView.findViewById<TextView>(R.id.textview_all)
        val vMe=itemView.findViewById<TextView>(R.id.textview_me)
        val vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)


    }


}
