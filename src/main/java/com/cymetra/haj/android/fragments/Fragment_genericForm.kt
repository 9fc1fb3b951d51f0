/*
 * Shows the forms that belong to the currently selected generic target. The view is built in
 * onCreateView, and the rest is set up in onActivityCreated. That step reads the user's act_cat_id
 * from the "user" preferences and loads matching rows from a form table whose name comes from the
 * global currentGenericDb. The rows go to an adapter that talks back to the host activity through
 * interface_generics. The globals selectorTarget and currentGenericDb must be set before this
 * fragment reaches onActivityCreated.
 */
package com.cymetra.haj.android.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_genericContainer
import com.cymetra.haj.android.interfaces.interface_generics
import com.cymetra.haj.android.activities.currentGenericDb
import com.cymetra.haj.android.activities.selectorTarget
import com.cymetra.haj.android.adapters.Adapter_genericForm
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.GENERIC_FORM

@Suppress("PrivatePropertyName")
class Fragment_genericForm : Fragment(),View.OnClickListener {
	lateinit var vToSelectorRecyclerView: RecyclerView
	lateinit var vName: TextView
	lateinit var forms: List<GENERIC_FORM>
	lateinit var sp: SharedPreferences
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val layout: View = inflater.inflate(R.layout.fragment_generic_forms, container, false)
		vToSelectorRecyclerView = layout.findViewById(R.id.recyclerview)
		vName = layout.findViewById(R.id.textview_name)
		return layout

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Must be set before makeGenericForms, which reads act_cat_id from it.
		sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE)

		// selectorTarget is a shared top-level value, and the !! throws if nothing was selected
		// before this fragment was shown.
		vName.text = selectorTarget!!.title

		forms=makeGenericForms()
		// The host must implement interface_generics, otherwise the cast throws.
		val adapter = Adapter_genericForm(requireContext(),forms, requireActivity() as interface_generics)
		vToSelectorRecyclerView.adapter = adapter
		vToSelectorRecyclerView.layoutManager = LinearLayoutManager(requireContext())

	}


	/**
	 * Columns are read by position, so the table's column order must be title, index, frm_cat_id,
	 * sync_id, sync_status, id; a different order puts values in the wrong fields or makes getInt
	 * fail.
	 */
	private fun makeGenericForms(): ArrayList<GENERIC_FORM> {
		val forms= arrayListOf<GENERIC_FORM>()
		// the table name can't be bound, the id prefix is passed as an argument
		val sql="SELECT * FROM `$currentGenericDb"+"_form` WHERE id like ? ORDER BY `index`"
		val cursor =
				Database_haj(requireContext())
						.myDao()
						.get_generic_form_cursor(
								SimpleSQLiteQuery(sql, arrayOf<Any?>("${sp.getString("act_cat_id","")}%"))
						)
		// Each row becomes one GENERIC_FORM, in the query's `index` order, so the list keeps the
		// table's ordering.
		while (cursor.moveToNext()) {
			val form = GENERIC_FORM()
			form.title = cursor.getString(0)
			form.index = cursor.getInt(1)
			form.frm_cat_id = cursor.getInt(2)
			form.sync_id = cursor.getString(3)
			form.sync_status = cursor.getString(4)
			form.id = cursor.getInt(5)
			forms.add(form)
		}
		cursor.close()
		return forms
	}

	override fun onClick(v: View?) {

	}
}
