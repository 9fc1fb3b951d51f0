/*
 * Shows the checklist tasks of one action in a RecyclerView and lets the user mark a task done or
 * write a report for it. Each change is written locally as an UNSYNCED SKN_TASK_USER row, then
 * SyncPipeline is started on a new thread to push it. Which rows get a checkbox and report button
 * depends on the "rule" value in the "user" preferences. The filter methods reload tasks from the
 * database for actionTargetSkn, which must already be set, and ask the fragment to refresh its
 * counts.
 */
package com.cymetra.haj.android.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.SyncPipeline
import com.cymetra.haj.android.activities.Activity_eskan
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.fragments.Fragment_skn_tasks
import com.cymetra.haj.android.fragments.actionTargetSkn
import com.cymetra.haj.android.sampleClasses.JOIN_TASK
import com.cymetra.haj.android.sampleClasses.SKN_TASK_USER

/**
 * The adapter reads preferences once when it is built, so a later change to "rule" or "id" only
 * shows up in a new adapter.
 */
class Adapter_skn_tasks(
    var context: Context,
    var fragment_tasks: Fragment_skn_tasks,
    var tasks: List<JOIN_TASK>,
    var activity: Activity_eskan
) : RecyclerView.Adapter<Adapter_skn_tasks.MyViewHolder>() {

    /**
     * Keeps the row views found at inflation so binding does not search the layout each time.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vNumber: TextView = itemView.findViewById(R.id.textview_rowNumber)
        val vTitle: TextView = itemView.findViewById(R.id.textview_title)
        val vCheckbox: ImageButton = itemView.findViewById(R.id.imagebutton_checkbox)
        val vDescription: ImageButton = itemView.findViewById(R.id.imagebutton_description)
        val vRules: TextView = itemView.findViewById(R.id.textview_rules)
    }

    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * An empty string is the default when no rule is stored, and this value drives row visibility
     * and the "mine" filters.
     */
    var rule = sp.getString("rule", "")
    val Res1 = com.cymetra.haj.android.util.Constants.AES_KEY
    val Res2 = com.cymetra.haj.android.util.Constants.AES_IV
    /**
     * The stored "id" is decrypted with Res1 and Res2 and is used as usr_id in every row written
     * here.
     */
    var user_id = AES.decrypt(Res1, Res2, sp.getString("id", ""))

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.single_item_activity, parent, false)
        return MyViewHolder(view)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return tasks.size
    }

    // binds the data to the views in each row
    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // Each listener set below captures this task object, so edits change the shared list item
        // as well as the database.
        val task = tasks[position]
        holder.vNumber.text = task.index.toString()
        holder.vRules.text = task.rules
        holder.vTitle.text = task.title
        // The report icon is "on" only when the task already has a non-empty description.
        if (!task.description.equals(""))
            holder.vDescription.setImageResource(R.drawable.ic_edit_on)
        else
            holder.vDescription.setImageResource(R.drawable.ic_edit_off)

        // Rows whose rul_ids do not include the current rule hide both buttons, so only tasks for
        // the user's rule can be changed.
        if (!task.rul_ids!!.contains(rule.toString())) {
            holder.vCheckbox.visibility = View.GONE
            holder.vDescription.visibility = View.GONE
        } else {
            holder.vCheckbox.visibility = View.VISIBLE
            holder.vDescription.visibility = View.VISIBLE
        }

        // Only done values 0 and 1 set an image; any other value leaves the image the recycled
        // view already showed.
        if (task.done == 0) holder.vCheckbox.setImageResource(R.drawable.ic_check_box_undone) else if (task.done == 1) holder.vCheckbox.setImageResource(
            R.drawable.ic_check_box_done
        )

        // Set again on every bind, which replaces the listener from the row's previous task.
        holder.vCheckbox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Marking is one-way: 0 becomes 1, and a task already at 1 only gets a toast.
                if (task.done == 0) {

                    holder.vCheckbox.setImageResource(R.drawable.ic_check_box_done)
                    task.done = 1

                    // if task exists in server
                    if (!task.tsk_id.equals("-1")) {
                        //update task_user
                        val db = Database_haj(context)
                        // A task already known to the server keeps tsk_id as the row id, so its
                        // server record is updated.
                        db.myDao().insert_skn_task_user(
                            SKN_TASK_USER(
                                act_id = task.act_id!!,
                                description = task.description,
                                done = task.done!!,
                                usr_id = user_id.toString(),
                                tsk_id = task.ref_id!!,
                                sync_status = SyncPipeline.Sync_status.UNSYNCED.name,
                                id = task.tsk_id!!
                            )
                        )
                    } else {
                        //insert new task_user only local
                        val db = Database_haj(context)
                        // A task with no server record (tsk_id "-1") gets a local id built from
                        // user_id and ref_id, so the same user and task always map to the same
                        // row.
                        db.myDao().insert_skn_task_user(
                            SKN_TASK_USER(
                                act_id = task.act_id!!,
                                description = task.description,
                                done = task.done!!,
                                usr_id = user_id.toString(),
                                tsk_id = task.ref_id!!,
                                sync_status = SyncPipeline.Sync_status.UNSYNCED.name,
                                id = user_id+task.ref_id
                            )
                        )
                    }

                    // Counts are refreshed after the local write so they include this task.
                    fragment_tasks.initializeNumbers()
                    //send task to server
                    Thread(object : Runnable {
                        override fun run() {
                            // The sync runs on its own thread after the database write, so the new
                            // UNSYNCED row is there to send and the UI thread does not wait.
                            SyncPipeline(context = context).start()
                        }
                    }).start()

                } else if (task.done == 1) {
                    // Shown instead of undoing, so a completed task cannot be set back to undone.
                    Toast.makeText(context, "امکان تغییر وضعیت فعالیت وجود ندارد", Toast.LENGTH_SHORT)
                        .show()
                }
            }

        })

        //kargozar description edit dialog
        holder.vDescription.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Inflated with no parent because the dialog hosts the view, not the row.
                val dialog_view = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_kargozar_description, null, false)
                val edittext_describe = dialog_view.findViewById<EditText>(R.id.edittext_description)

                // Prefilled so the user edits the current report rather than starting empty.
                edittext_describe.setText(task.description)

                val alert = AlertDialog.Builder(context)
                alert.setTitle("گزارش خود را در این مکان بنویسید")
                alert.setView(dialog_view)
                alert.setPositiveButton("ثبت گزارش", object : DialogInterface.OnClickListener {
                    override fun onClick(
                        di: DialogInterface,
                        direction: Int
                    ) {
                        // Stored on the task first so the row built next, and any later checkbox
                        // write, carry the new text.
                        task.description = edittext_describe.text.toString()
                        // if task exists in server
                        if (!task.tsk_id.equals("-1")) {
                            //update task_user
                            val db = Database_haj(context)
                            // The row id follows the same rule as the checkbox path, so both
                            // actions write the same row for a task.
                            db.myDao().insert_skn_task_user(
                                SKN_TASK_USER(
                                    act_id = task.act_id!!,
                                    description = task.description,
                                    done = task.done!!,
                                    usr_id = user_id.toString(),
                                    tsk_id = task.ref_id!!,
                                    sync_status = SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = task.tsk_id!!
                                )
                            )
                        } else {
                            //insert new task_user only local
                            val db = Database_haj(context)
                            db.myDao().insert_skn_task_user(
                                SKN_TASK_USER(
                                    act_id = task.act_id!!,
                                    description = task.description,
                                    done = task.done!!,
                                    usr_id = user_id.toString(),
                                    tsk_id = task.ref_id!!,
                                    sync_status = SyncPipeline.Sync_status.UNSYNCED.name,
                                    id = user_id+task.ref_id
                                )
                            )
                        }

                        // The dialog closes only after the database write finishes.
                        di.dismiss()
                        Toast.makeText(context, "گزارش با موفقیت ثبت شد", Toast.LENGTH_LONG).show()
                        // Set to "on" even when the saved text is empty; the next bind resets it
                        // from the description.
                        holder.vDescription.setImageResource(R.drawable.ic_edit_on)

                        //sync data
                        Thread(object : Runnable {
                            override fun run() {
                                // Same background sync as the checkbox path, started after the
                                // local write.
                                SyncPipeline(context = context).start()
                            }
                        }).start()

                    }
                })
                // Cancel closes the dialog and leaves the task and database unchanged.
                alert.setNegativeButton("انصراف", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, direction: Int) {
                        di.dismiss()
                    }
                })

                alert.create().show()

            }

        })
    }//end of onBindViewHolder


    /**
     * Shows every task of the action with no rule filter. Unlike the other filters, it does not
     * refresh the fragment's counts.
     */
    fun removeFilter() {
        //fill recycler view with all tasks of the action
        val db = Database_haj(context)
        // The adapter throws here if actionTargetSkn has not been set.
        tasks = db.myDao().get_skn_tasks(actionTargetSkn!!.id)
        notifyDataSetChanged()
    }

    fun filterDone() {
        //fill recycler view with rules filter
        val db = Database_haj(context)
        // Keeps the current rule's tasks that are done. The adapter throws if rule or
        // actionTargetSkn is null.
        tasks = db.myDao().get_skn_myDones(rule!!, actionTargetSkn!!.id)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    fun filterUndone() {
        //fill recycler view with rules filter
        val db = Database_haj(context)
        // Keeps the current rule's tasks that are not done, with the same null rules as
        // filterDone.
        tasks = db.myDao().get_my_skn_undones(rule!!, actionTargetSkn!!.id)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    fun filterMine() {
        //fill recycler view with rules filter
        val db = Database_haj(context)
        // Uses the rule stored at construction, so it gives the same rows as filterForRule(rule).
        tasks = db.myDao().get_skn_tasksForRule(actionTargetSkn!!.id, rule!!)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

    fun filterForRule(rule_id: String) {
        //fill recycler view with rules filter
        val db = Database_haj(context)
        // Uses the rule_id passed in rather than the stored rule, so tasks of another rule can be
        // shown. Their buttons stay hidden unless rul_ids also include the stored rule.
        tasks = db.myDao().get_skn_tasksForRule(actionTargetSkn!!.id, rule_id)
        notifyDataSetChanged()
        fragment_tasks.initializeNumbers()
    }

}//end of Adapter_skn_tasks
