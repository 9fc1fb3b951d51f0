/*
 * Shows every SKN_ACTION row from the local database in a vertical list, and picks the screen
 * background from a saved user preference. Views are bound in onCreateView and the data is loaded
 * later in onActivityCreated, so both lateinit view fields are set before they are used. The list
 * adapter receives the hosting activity as an Activity_eskan.
 */
package com.cymetra.haj.android.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_eskan
import com.cymetra.haj.android.adapters.Adapter_skn_actions
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.SKN_ACTION

class Fragment_skn_actions : Fragment() {
    lateinit var parent: ConstraintLayout
    lateinit var vActionsRecyclerView: RecyclerView
    lateinit var actions: List<SKN_ACTION>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_actions, container, false)
        vActionsRecyclerView = view.findViewById(R.id.recyclerview)
        parent = view.findViewById(R.id.parent)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is a plain DAO call, so it blocks the calling thread until the rows are returned;
        // the list is kept in the actions field.
        actions = Database_haj(requireContext()).myDao().get_all_skn_actions()
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        val adapter =
            Adapter_skn_actions(requireContext(), actions, activity as Activity_eskan)
        vActionsRecyclerView.adapter = adapter
        vActionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Background depends on whether Medina comes before or after
        if (requireContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString(
                "medina_order",
                "قبل"
            ) == "قبل"
        ) {
            // A missing medina_order key falls back to the same value it is compared with, so with
            // no saved choice the background is splash_bg.
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.splash_bg)
        } else {
            parent.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_medina)
        }
    }
}
