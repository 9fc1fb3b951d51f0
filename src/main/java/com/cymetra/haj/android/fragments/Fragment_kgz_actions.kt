/*
 * Lists the actions for the user's act_cat_id and picks the screen background from the stored
 * medina_order. Once the activity exists, the actions are fetched through the DAO using the
 * act_cat_id stored in the "user" preferences. They are shown in a vertical list whose adapter
 * talks to the host, which must be Activity_tasks.
 */
package com.cymetra.haj.android.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_tasks
import com.cymetra.haj.android.adapters.Adapter_kgz_actions
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.interfaces.interface_daoReference
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION

@Suppress("PrivatePropertyName")
class Fragment_kgz_actions : Fragment() {
	lateinit var vActionsRecyclerView: RecyclerView
	lateinit var actions: List<KGZ_ACTION>
	lateinit var parent: ConstraintLayout
	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		val layout: View = inflater.inflate(R.layout.fragment_actions, container, false)
		vActionsRecyclerView = layout.findViewById(R.id.recyclerview)
		parent = layout.findViewById(R.id.parent)
		return layout

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)


		val dao: interface_daoReference = Database_haj(requireContext()).myDao()
		// The query is keyed by act_cat_id. If the key is missing, the default "" is passed
		// instead.
		actions = dao
				.get_all_kgz_actions(
						requireContext().getSharedPreferences("user", Context.MODE_PRIVATE)
								.getString("act_cat_id", "")!!
				)
		Log.e("ttt",actions.size.toString())
		// Uses a plain cast, which throws unless the host is Activity_tasks.
		val adapter = Adapter_kgz_actions(requireContext(), actions, activity as Activity_tasks)
		vActionsRecyclerView.adapter = adapter
		vActionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())

		// The default for a missing key equals the compared value, so splash_bg is used until
		// medina_order holds something else; any other stored value shows bg_medina.
		if (requireContext().getSharedPreferences("user",
						Context.MODE_PRIVATE).getString("medina_order","قبل")=="قبل")
		 {
			parent.background= ContextCompat.getDrawable(requireContext(),
					R.drawable.splash_bg)
		}else{
			 parent.background= ContextCompat.getDrawable(requireContext(),
					 R.drawable.bg_medina)
		 }

	}
}
