/*
 * Lists the B3 targets held in the global targetB3s and lets the user narrow them by typing. The
 * adapter is built once over the full list. After each edit of the search box, a new list is built
 * from targetB3s and swapped into the adapter. The host activity receives choices through
 * interface_generics, so it must implement that interface.
 */
package com.cymetra.haj.android.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_genericContainer
import com.cymetra.haj.android.interfaces.interface_generics
import com.cymetra.haj.android.activities.targetB3s
import com.cymetra.haj.android.adapters.Adapter_genericSelector
import com.cymetra.haj.android.sampleClasses.B3

class Fragment_genericSelector : Fragment() {
	lateinit var vToSelectorRecyclerView: RecyclerView
	lateinit var targets: List<B3>
	lateinit var vSearch:EditText
	lateinit var sp: SharedPreferences
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val layout: View = inflater.inflate(R.layout.fragment_generic_selector, container, false)
		vToSelectorRecyclerView = layout.findViewById(R.id.recyclerview)
		vSearch = layout.findViewById(R.id.edittext_search)
		return layout

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE)
		// targetB3s must be filled before this fragment is shown, or the !! throws. Filtering
		// always restarts from this full list, so deleting characters brings results back.
		targets = targetB3s!!

		// The cast throws if the host activity does not implement interface_generics.
		val selector = Adapter_genericSelector(requireContext(),targets,requireActivity() as interface_generics)
		vToSelectorRecyclerView.adapter = selector
		vToSelectorRecyclerView.layoutManager = LinearLayoutManager(requireContext())

		vSearch.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(et: Editable?) {

				// A fresh list is built on every change, so the filtered results never build up
				// across keystrokes.
				var newTargetList=ArrayList<B3>()
				for (element in targetB3s!!){
					// The match is a case-sensitive substring test on the title; a typed Persian yeh
					// is turned into the Arabic one the names are stored with.
					if (element.title.contains(et.toString().replace("\u06cc", "\u064a"))){
						newTargetList.add(element)
					}
				}
				// The whole list is replaced, so notifyDataSetChanged redraws every row rather
				// than animating single changes.
				selector.targets=newTargetList
				selector.notifyDataSetChanged()



			}

			override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {


			}
		})

	}

}
