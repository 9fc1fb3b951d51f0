/*
 * Shows the tasks of one action and lets the user filter them and see counts. The action lives in
 * the top-level actionTarget, which newInstance sets before the fragment is created. onCreateView
 * binds the views and routes the filter buttons to onClick. onActivityCreated loads the tasks,
 * builds the task adapter, reads the user preferences, fills the rule spinner and then fills the
 * counters. The filter buttons and the spinner do no filtering themselves: they call the adapter's
 * filter methods and toggle the spinner, the filter label and the remove-filter button.
 */
package com.cymetra.haj.android.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_tasks
import com.cymetra.haj.android.adapters.Adapter_kgz_tasks
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.JOIN_TASK
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION
import com.cymetra.haj.android.sampleClasses.RULE

import kotlin.jvm.JvmStatic



/**
 * File-level, so it is shared by every instance and outlives fragment recreation. It is read with
 * !! in onActivityCreated and initializeNumbers, so it must be set first.
 */
var actionTarget: KGZ_ACTION?=null

class Fragment_kgz_tasks : Fragment() ,View.OnClickListener {

    /**
     * The spinner listener reaches this field through this@Fragment_kgz_tasks, because a local val
     * adapter in onActivityCreated shadows it.
     */
    lateinit var adapter: Adapter_kgz_tasks
    lateinit var tasks: List<JOIN_TASK>
    /**
     * Filled from the "rule" preference in onActivityCreated. It narrows the personal task count
     * in initializeNumbers.
     */
    lateinit var rule_id: String
    lateinit var user_id: String
    lateinit var sp: SharedPreferences

    lateinit var vTasksRecyclerView: RecyclerView
    lateinit var vActionNumber: TextView
    lateinit var vActionTitle: TextView

    lateinit var vDone: TextView
    lateinit var vUndone: TextView

    lateinit var vFilterAll: ImageButton
    lateinit var vFilterMe: ImageButton
    lateinit var vFilterDone: ImageButton
    lateinit var vFilterUndone: ImageButton
    lateinit var vRemoveFilter: Button

    lateinit var vMe: TextView
    lateinit var vAll: TextView

    lateinit var vSpinner: Spinner

    lateinit var vFilter: TextView
    lateinit var parent: ConstraintLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tasks, container, false)

        vTasksRecyclerView = view.findViewById(R.id.recyclerview)
        vActionNumber = view.findViewById(R.id.textview_actionNumber)
        vActionTitle = view.findViewById(R.id.textview_title)
        vDone = view.findViewById(R.id.textview_done)
        vUndone= view.findViewById(R.id.textview_undone)
        vFilterAll = view.findViewById(R.id.imagebutton_all)
        vFilterMe = view.findViewById(R.id.imagebutton_me)
        // Every filter button shares this fragment as its listener, and onClick tells them apart
        // by view id.
        vFilterAll.setOnClickListener(this)
        vFilterMe.setOnClickListener(this)


        vFilterDone = view.findViewById(R.id.imagebutton_done)
        vFilterUndone = view.findViewById(R.id.imagebutton_undone)
        vFilterDone.setOnClickListener(this)
        vFilterUndone.setOnClickListener(this)
         vRemoveFilter= view.findViewById(R.id.button_removeFilter)
        vRemoveFilter.setOnClickListener(this)

        vMe = view.findViewById(R.id.textview_me)
        vAll= view.findViewById(R.id.textview_all)

        vSpinner = view.findViewById(R.id.spinner)
        vFilter= view.findViewById(R.id.textview_filter)
        parent = view.findViewById(R.id.parent)

        return view
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val dao = Database_haj(requireContext()).myDao()
        // Tasks are fetched once for the current action, and later filters act inside the adapter
        // on this loaded list.
        tasks = dao.get_kgz_tasks(actionTarget!!.id)
        adapter = Adapter_kgz_tasks(requireContext(),this,tasks,activity as Activity_tasks)
        vTasksRecyclerView.adapter = adapter
        vTasksRecyclerView.layoutManager = LinearLayoutManager(requireContext())


        vActionTitle.text  = actionTarget!!.title
        vActionNumber.text = actionTarget!!.index.toString()



        val rules:List<RULE> = Database_haj(requireContext()).myDao().get_allRules()

        // sp must be assigned before initializeNumbers runs, because that method reads act_cat_id
        // from it.
        sp = context!!.getSharedPreferences("user", Context.MODE_PRIVATE)
        rule_id = sp.getString("rule","") ?: ""
        user_id = sp.getString("id","") ?: ""


        if(sp.getString("medina_order","قبل") == "قبل")
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.splash_bg);
        else
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_medina);


        val rules_titles_list = ArrayList<String?>()

        // Position 0 is a prompt rather than a rule, which is why the listener subtracts one.
        rules_titles_list.add("سمت مورد نظر را انتخاب کنید")

        for( i in 0 until rules.size ){
            rules_titles_list.add(rules[i].title)
        }

        // Names the spinner's adapter, which is separate from the task adapter field.
        val adapter =
            ArrayAdapter<String?>(
                requireContext(),
                R.layout.single_item_phone_verification,
                rules_titles_list
            )

        vSpinner.adapter = adapter

        vSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the hint entry, so rules are shifted by one.
                if(position!=0)
                    // For example, picking position 2 filters by rules[1].title. Picking the
                    // prompt leaves the current filter as it is.
                    this@Fragment_kgz_tasks.adapter.filterForRule(rules[position-1].title.toString())

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

        }
        // Runs last, because it needs both sp and rule_id.
        initializeNumbers()

    }

    /**
     * Fills four counters from the database. For example, 10 of my tasks with 4 done shows done 4,
     * undone 6 and me 10. vAll shows a separate count of all rule activities for the action.
     */
    fun initializeNumbers() {
        val tasks_all = Database_haj(requireContext()).myDao().count_kgz_myAll(actionTarget!!.id,rule_id,sp.getString("act_cat_id","") ?: "")
        val tasks_done = Database_haj(requireContext()).myDao().count_my_kgz_done(actionTarget!!.id,sp.getString("act_cat_id","") ?: "")

        vDone.text = tasks_done.toString()
        vUndone.text = (tasks_all - tasks_done).toString()
        vMe.text = tasks_all.toString()
        vAll.text = Database_haj(requireContext()).myDao().count_all_kgz_RulesActivities(actionTarget!!.id,sp.getString("act_cat_id","") ?: "").toString()

    }

    override fun onClick(v: View?) {

        // A null view matches no branch, so nothing happens.
        when(v?.id) {

            // Only reveals the rule spinner and the remove button. The list changes only when a
            // rule is chosen in the spinner.
            vFilterAll.id ->
            {
                vSpinner.visibility = View.VISIBLE
                vRemoveFilter.visibility = View.VISIBLE
                vFilter.visibility = View.GONE
            }

            vFilterMe.id -> {
                vSpinner.visibility = View.GONE
                vFilter.visibility = View.VISIBLE
                vRemoveFilter.visibility = View.VISIBLE
                vFilter.text = "فیلتر انتخاب شده : وظایف من"

                adapter.filterMine()

            }
            vFilterDone.id -> {
                vSpinner.visibility = View.GONE
                vFilter.visibility = View.VISIBLE
                vRemoveFilter.visibility = View.VISIBLE
                vFilter.text = "فیلتر انتخاب شده : انجام شده ها"
                adapter.filterDone()

            }
            vFilterUndone.id -> {
                vSpinner.visibility = View.GONE
                vFilter.visibility = View.VISIBLE
                vRemoveFilter.visibility = View.VISIBLE
                vFilter.text = "فیلتر انتخاب شده : انجام نشده ها"
                adapter.filterUndone()

            }

            // Hides every filter control and asks the adapter to show the full list again.
            vRemoveFilter.id -> {
                vSpinner.visibility = View.GONE
                vFilter.visibility = View.GONE
                vRemoveFilter.visibility = View.GONE
                adapter.removeFilter()


            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(action: KGZ_ACTION? = null): Fragment_kgz_tasks {
            // A null action keeps the previously shown one.
            if (action != null)
                actionTarget = action
            return Fragment_kgz_tasks()

        }
    }


}
