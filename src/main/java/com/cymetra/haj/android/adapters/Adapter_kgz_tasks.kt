/*
 * Shows a list of JOIN_TASK rows in a RecyclerView and lets the user mark a task done or write a
 * report for it. The checkbox and report buttons appear only on tasks whose rul_ids contains the
 * user's rule, read from the "user" preferences. Each change first updates the in-memory task. It
 * then writes a KGZ_TASK_USER row marked UNSYNCED through the Database_haj DAO and starts a
 * SyncPipeline on a new thread. The filter methods replace the list with a DAO query for the
 * current actionTarget and redraw it.
 */
package com.cymetra.haj.android.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_tasks
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.fragments.Fragment_kgz_tasks
import com.cymetra.haj.android.fragments.actionTarget
import com.cymetra.haj.android.SyncPipeline
import com.cymetra.haj.android.sampleClasses.JOIN_TASK
import com.cymetra.haj.android.sampleClasses.KGZ_TASK_USER

/**
 * tasks is a var so the filter methods can swap in a new query result; the adapter always reads
 * this field for its count and rows.
 */
class Adapter_kgz_tasks(var context: Context, var fragment_tasks:Fragment_kgz_tasks, var tasks:List<JOIN_TASK>, var activity:Activity_tasks):
    RecyclerView.Adapter<Adapter_kgz_tasks.MyViewHolder>() {

    val Res1 = ".android.com/DEV"
    val Res2 = "Http://googlecom"

    /**
     * The preferences are read once when the adapter is built, so rule and user_id keep those
     * values for the adapter's lifetime; if "rule" is missing, rule is the empty string.
     */
    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    var rule: String? = sp.getString("rule", "")
    /**
     * The stored "id" value is passed through AES.decrypt with Res1 and Res2 as its first two
     * arguments, and the result is used as the user id in every row this adapter writes.
     */
    var user_id: String? = AES.decrypt(Res1 , Res2 , sp.getString("id", ""))

    /**
     * Looks up the row's five views once per inflated row, so binding only sets values on them.
     */
    class MyViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val vNumber = itemView.findViewById<TextView>(R.id.textview_rowNumber)
        val vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        val vCheckbox = itemView.findViewById<ImageButton>(R.id.imagebutton_checkbox)
        val vDescription = itemView.findViewById<ImageButton>(R.id.imagebutton_description)
        val vRules = itemView.findViewById<TextView>(R.id.textview_rules)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter_kgz_tasks.MyViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.single_item_activity, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    /**
     * Rows are recycled, so each bind sets both branches of every visibility and icon choice and
     * sets fresh listeners that capture this position's task.
     */
    override fun onBindViewHolder(holder: Adapter_kgz_tasks.MyViewHolder, position: Int) {

        var task = tasks.get(position)

        holder.vNumber.text = task.index.toString()
        holder.vRules.text = task.rules
        holder.vTitle.text = task.title

        // The report icon shows whether the task already has a non-empty description.
        if (!task.description.equals("")){
            holder.vDescription.setImageResource(R.drawable.ic_edit_on)
        }
        else{
            holder.vDescription.setImageResource(R.drawable.ic_edit_off)
        }

        // rule.toString() turns a null rule into the text "null"; only matching tasks get the
        // checkbox and report buttons.
        if (task.rul_ids!!.contains(rule.toString())){
            holder.vCheckbox.visibility = View.VISIBLE
            holder.vDescription.visibility = View.VISIBLE
        }
        else{
            holder.vCheckbox.visibility = View.GONE
            holder.vDescription.visibility = View.GONE
        }

        // Only done values 0 and 1 set a checkbox image.
        when(task.done){
            0 -> holder.vCheckbox.setImageResource(R.drawable.ic_check_box_undone)
            1 -> holder.vCheckbox.setImageResource(R.drawable.ic_check_box_done)
        }

        holder.vCheckbox.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A task can only go from undone to done; tapping a done task just shows a short
                // message.
                when(task.done){
                    0 -> {
                        holder.vCheckbox.setImageResource(R.drawable.ic_check_box_done)
                        // Setting done on the shared task object keeps the change when this row is
                        // rebound, without reloading from the database.
                        task.done = 1

                        // A tsk_id of "-1" marks a task with no row id of its own. In that case
                        // the id is user_id followed by ref_id, so user "12" with ref "7" gives
                        // "127".
                        if (!task.tsk_id.equals("-1")) {

                            val reference = Database_haj(context).myDao()
                            // The row is written with Sync_status.UNSYNCED and carries the task's
                            // activity, description, done flag, user and reference ids.
                            reference.insert_kgz_task_user(
                                KGZ_TASK_USER(
                                    task.act_id!!,
                                    task.description,
                                    task.done!!,
                                    user_id.toString(),
                                    task.ref_id!!,
                                    SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = task.tsk_id!!
                                )
                            )

                        } else {

                            // tasks without a task id get one built from the user id and the reference id
                            val reference = Database_haj(context).myDao()
                            reference.insert_kgz_task_user(
                                KGZ_TASK_USER(
                                    task.act_id!!,
                                    task.description,
                                    task.done!!,
                                    user_id.toString(),
                                    task.ref_id!!,
                                    SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = user_id + task.ref_id
                                )
                            )

                        }

                        // Runs after the insert so the fragment's counters can include this
                        // change.
                        fragment_tasks.initializeNumbers()

                        // The sync runs on its own thread, so the click handler returns without
                        // waiting for it.
                        var thr = Thread(object:Runnable{
                            override fun run() {
                                var sync = SyncPipeline(context)
                                sync.start()
                            }
                        })

                        thr.start()

                    }
                    1 -> Toast.makeText(context , "امکان تغییر وضعیت فعالیت وجود ندارد" , Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Opens a dialog for editing the task's report text.
        holder.vDescription.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // The root is null because the view is handed to the dialog, not to a parent
                // layout.
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_kargozar_description , null , false)
                val description =  view.findViewById<EditText>(R.id.edittext_description)

                // The dialog opens with the current description so an existing report can be
                // edited.
                description.setText(task.description)

                val alert = AlertDialog.Builder(context)
                alert.setTitle("گزارش خود را در این مکان بنویسید")
                alert.setView(view)
                alert.setPositiveButton("ثبت گزارش" , object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                        // The description is updated in memory before the insert, so the list and
                        // the stored row hold the same text. done is copied unchanged, so a report
                        // on an undone task is saved with done 0.
                        task.description = description.text.toString()

                        // Uses the same id choice as the checkbox path, so both paths write to the
                        // same row id for a task.
                        if (!task.tsk_id.equals("-1")) {
                            val reference = Database_haj(context).myDao()
                            reference.insert_kgz_task_user(
                                KGZ_TASK_USER(
                                    task.act_id!!,
                                    task.description,
                                    task.done!!,
                                    user_id.toString(),
                                    task.ref_id!!,
                                    SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = task.tsk_id!!
                                )
                            )
                        } else {
                            val reference = Database_haj(context).myDao()
                            reference.insert_kgz_task_user(
                                KGZ_TASK_USER(
                                    task.act_id!!,
                                    task.description,
                                    task.done!!,
                                    user_id.toString(),
                                    task.ref_id!!,
                                    SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = user_id + task.ref_id
                                )
                            )
                        }
                        dialog!!.dismiss()
                        Toast.makeText(context , "گزارش با موفقیت ثبت شد" , Toast.LENGTH_LONG).show()
                        // The icon turns on even if the saved text is empty; the next bind
                        // recomputes it from the description.
                        holder.vDescription.setImageResource(R.drawable.ic_edit_on)

                        var thr = Thread(object:Runnable{
                            override fun run() {
                                var sync = SyncPipeline(context)
                                sync.start()
                            }
                        })

                        thr.start()
                    }
                })

                // Cancelling leaves both the task and the database unchanged.
                alert.setNegativeButton("انصراف" , object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                    }
                })

                val dialog = alert.create()
                dialog.show()

            }
        })
    }

    /**
     * Reloads every task of actionTarget; unlike the filter methods, it does not call
     * initializeNumbers. actionTarget!! throws if no target is set.
     */
    fun removeFilter(){
        val reference = Database_haj(context).myDao()
        tasks = reference.get_kgz_tasks(actionTarget!!.id)
        notifyDataSetChanged()
    }

    fun filterDone(){
        val reference = Database_haj(context).myDao()
        // Lists the tasks of actionTarget that the DAO query returns as done for this user's rule;
        // rule!! throws if the preference was null.
        tasks = reference.get_kgz_myDones(rule!! , actionTarget!!.id)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    fun filterUndone(){
        val reference = Database_haj(context).myDao()
        // act_cat_id is read from preferences at call time, unlike rule, and falls back to the
        // empty string when missing.
        tasks = reference.get_my_kgz_undones(rule!! ,actionTarget!!.id , sp.getString("act_cat_id" , "") ?: "")
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    fun filterMine(){
        val reference = Database_haj(context).myDao()
        // This is the same query as filterForRule, with the user's own rule passed in.
        tasks = reference.get_kgz_tasksForRule(actionTarget!!.id , rule!!)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    /**
     * Shows the tasks of actionTarget for any given rule id, not just the user's.
     */
    fun filterForRule(rule_id :String){
        val reference = Database_haj(context).myDao()
        tasks = reference.get_kgz_tasksForRule(actionTarget!!.id , rule_id)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

}
