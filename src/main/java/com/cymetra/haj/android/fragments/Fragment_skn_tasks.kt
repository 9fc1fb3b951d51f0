/*
 * Shows the tasks of one SKN_ACTION, held in the top-level actionTargetSkn, with task counts and
 * filter controls. onCreateView binds the views and wires the four filter buttons and the
 * remove-filter button to onClick. onActivityCreated then loads tasks and rules, builds the task
 * adapter, sets the background, fills the rule spinner and calls initializeNumbers. onClick and
 * the spinner only toggle visibility and call filter methods on the task adapter, so they depend
 * on onActivityCreated having assigned it. actionTargetSkn is shared by every instance and must be
 * non-null before onActivityCreated runs.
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
import com.cymetra.haj.android.activities.Activity_eskan
import com.cymetra.haj.android.adapters.Adapter_skn_tasks
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.JOIN_TASK
import com.cymetra.haj.android.sampleClasses.SKN_ACTION

import kotlin.jvm.JvmStatic


/**
 * Top-level state shared by all instances of the fragment. newInstance writes it, and
 * onActivityCreated and initializeNumbers read it with !!, which throws if it is still null.
 */
var actionTargetSkn: SKN_ACTION? = null

class Fragment_skn_tasks : Fragment(), View.OnClickListener {

    lateinit var vTasksRecyclerView : RecyclerView
    lateinit var vActionNumber : TextView
    lateinit var vActionTitle : TextView
    lateinit var vDone : TextView
    lateinit var vUndone : TextView
    lateinit var vMe : TextView
    lateinit var vAll : TextView
    lateinit var vRemoveFilter : Button
    lateinit var vSpinner : Spinner
    lateinit var vFilter : TextView

    lateinit var vFilterAll: ImageButton
    lateinit var vFilterMe: ImageButton
    lateinit var vFilterDone: ImageButton
    lateinit var vFilterUndone: ImageButton
    lateinit var parent : ConstraintLayout

    lateinit var sp : SharedPreferences
    lateinit var tasks: List<JOIN_TASK>
    lateinit var adapter: Adapter_skn_tasks

    /**
     * Both are read from the "user" preferences in onActivityCreated, with an empty string when
     * the key is missing; rule_id scopes the count in initializeNumbers.
     */
    lateinit var rule_id : String
    lateinit var user_id : String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tasks, container, false)
        vTasksRecyclerView = view.findViewById(R.id.recyclerview)
        vActionNumber = view.findViewById(R.id.textview_actionNumber)
        vActionTitle = view.findViewById(R.id.textview_title)
        vDone = view.findViewById(R.id.textview_done)
        vUndone = view.findViewById(R.id.textview_undone)

        vFilterAll = view.findViewById(R.id.imagebutton_all)
        vFilterAll.setOnClickListener(this)

        vFilterMe = view.findViewById(R.id.imagebutton_me)
        vFilterMe.setOnClickListener(this)

        vFilterDone = view.findViewById(R.id.imagebutton_done)
        vFilterDone.setOnClickListener(this)

        vFilterUndone = view.findViewById(R.id.imagebutton_undone)
        vFilterUndone.setOnClickListener(this)

        vRemoveFilter = view.findViewById(R.id.button_removeFilter)
        vRemoveFilter.setOnClickListener(this)

        vMe = view.findViewById(R.id.textview_me)
        vAll = view.findViewById(R.id.textview_all)
        vSpinner = view.findViewById(R.id.spinner)
        vFilter = view.findViewById(R.id.textview_filter)

        parent = view.findViewById(R.id.parent)

        return view
    }

    /**
     * Each branch compares the clicked view's id with one bound button, and a null view gives a
     * null id that matches none of them. Choosing all only reveals the rule spinner, because that
     * filter is applied when a rule is picked. Remove hides every filter control and calls
     * removeFilter on the adapter.
     */
    override fun onClick(v : View?) {
        val id = v?.id
        if (id == vFilterAll.id){
            vSpinner.visibility = View.VISIBLE
            vRemoveFilter.visibility = View.VISIBLE
            vFilter.visibility = View.GONE
        }else if (id == vFilterMe.id){
            vSpinner.visibility = View.GONE
            vFilter.visibility = View.VISIBLE
            vRemoveFilter.visibility = View.VISIBLE
            vFilter.text = "فیلتر انتخاب شده : وظایف من"
            adapter.filterMine()
        }else if (id == vFilterDone.id){
            vSpinner.visibility = View.GONE
            vFilter.visibility = View.VISIBLE
            vRemoveFilter.visibility = View.VISIBLE
            vFilter.text = "فیلتر انتخاب شده : انجام شده ها"
            adapter.filterDone()
        }else if (id == vFilterUndone.id){
            vSpinner.visibility = View.GONE
            vFilter.visibility = View.VISIBLE
            vRemoveFilter.visibility = View.VISIBLE
            vFilter.text = "فیلتر انتخاب شده : انجام نشده ها"
            adapter.filterUndone()
        }else if (id == vRemoveFilter.id){
            vSpinner.visibility = View.GONE
            vFilter.visibility = View.GONE
            vRemoveFilter.visibility = View.GONE
            adapter.removeFilter()
        }
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires actionTargetSkn to be set, through newInstance or an earlier assignment; the
        // query runs synchronously.
        tasks =
                Database_haj(requireContext()).myDao()
                        .get_skn_tasks(actionTargetSkn!!.id)
        adapter = Adapter_skn_tasks(
                requireContext(),
                this,
                tasks,
                activity as Activity_eskan
        )
        vTasksRecyclerView.adapter = adapter
        vTasksRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        vActionTitle.text = actionTargetSkn!!.title
        vActionNumber.text = actionTargetSkn!!.index.toString()
        val rules =
                Database_haj(requireContext()).myDao().get_all_skn_rules()

        sp = context!!.getSharedPreferences("user", Context.MODE_PRIVATE)
        rule_id = sp.getString("rule", "") ?: ""
        user_id = sp.getString("id", "") ?: ""

        val medina = sp.getString("medina_order", "قبل")
        if (medina == "قبل"){
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.splash_bg)
        }else{
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_medina)

        }

        // The first spinner entry is a hint, followed by the rule titles
        val array: MutableList<String?> = mutableListOf()
        array.add("سمت مورد نظر را انتخاب کنید")
        // Rule titles start at spinner index 1, so spinner position p maps to rules[p - 1].
        for (i in 0 until rules.size) {
            array.add(rules[i].title)
        }

        // This local ArrayAdapter shadows the adapter field, which is why the listener below
        // reaches the task adapter through this@Fragment_skn_tasks.
        val adapter =
                ArrayAdapter(
                        requireContext(),
                        R.layout.single_item_phone_verification,
                        array
                )
        vSpinner.adapter = adapter

        vSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent : AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(
                    parent : AdapterView<*>?,
                    view : View?,
                    position : Int,
                    id : Long
            ) {
                // Position 0 is the hint entry and leaves the current filter unchanged; the
                // spinner also reports it when first laid out. For example, position 3 filters by
                // rules[2].title.
                if (position == 0) {
                } else {
                    this@Fragment_skn_tasks.adapter.filterForRule(rules[position - 1].title.toString())
                }

            }

        }
        initializeNumbers()

    }

    /**
     * Fills the counters from DAO counts for the current action. all is the count scoped by
     * rule_id, done is the completed count, and undone is their difference, so all = 10 and done =
     * 4 show 10, 4 and 6. vAll shows a separate count across the action's rule activities.
     */
    fun initializeNumbers() {
        val all =
                Database_haj(requireContext()).myDao().count_skn_myAll(actionTargetSkn!!.id, rule_id)
        val done =
                Database_haj(requireContext()).myDao().count_my_skn_done(actionTargetSkn!!.id)
        vDone.text = done.toString()
        vUndone.text = (all - done).toString()
        vMe.text = all.toString()
        vAll.text =
                Database_haj(requireContext()).myDao()
                        .count_all_skn_RulesActivities(actionTargetSkn!!.id)
                        .toString()
    }


    companion object {

        @JvmStatic
        fun newInstance(action : SKN_ACTION? = null) =
                Fragment_skn_tasks().apply {
                    if (action != null) {
                        actionTargetSkn = action
                    }
                }

    }
}
