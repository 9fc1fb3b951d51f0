/*
 * Filters stored phone numbers by name, family and rule, and refreshes a list as the user changes
 * any filter. The three searched fields hold the current filter values. Each text watcher and the
 * spinner updates one field, then reruns searchForNumber with all three, so the other filters keep
 * their latest values. Spinner options are the rules read from the person data, preceded by a
 * fixed first entry that stands for no rule filter, sent as an empty string. Each search replaces
 * the adapter's whole list.
 */
package com.cymetra.haj.android.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.adapters.Adapter_phoneSearch
import com.cymetra.haj.android.database.Database_haj
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_searchMobile : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    lateinit var vTitle: TextView
    lateinit var vBack: ImageButton
    lateinit var vName: EditText
    lateinit var vFamily: EditText
    lateinit var vRecyclerView: RecyclerView
    /**
     * These fields start empty and are read by every search, so an untouched filter is passed as
     * "".
     */
    var searchedName = ""
    var searchedFamily = ""
    var searchedRule = ""
    lateinit var vAdapter: Adapter_phoneSearch
    lateinit var vSpinner: Spinner


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_mobile)
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vTitle = findViewById(R.id.textview_title)
        vName = findViewById(R.id.edittext_name)
        vFamily = findViewById(R.id.edittext_family)
        vRecyclerView = findViewById(R.id.recyclerView)
        vAdapter = Adapter_phoneSearch(this)
        vRecyclerView.adapter = vAdapter
        vRecyclerView.layoutManager = LinearLayoutManager(this)

        // Only afterTextChanged does work, and it runs one database query per edit. Typing a
        // five-letter name issues five searches.
        vName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                searchedName = s.toString()
                searchForNumber(searchedName, searchedFamily, searchedRule)
            }

        })
        vFamily.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                searchedFamily = s.toString()
                searchForNumber(searchedName, searchedFamily, searchedRule)
            }

        })


        vSpinner = findViewById(R.id.spinner)

        // Index 0 is the fixed first entry, so spinner position n maps to the (n-1)th rule
        // returned by the DAO. Any repeated rule in that result appears as a repeated option.
        val rules = mutableListOf<String>()
        rules.add("همه")
        for (text in Database_haj(this).myDao().get_allRulesFromPerson()) {
            rules.add(text)
        }
        val ruleAdapter = ArrayAdapter(
            this,
            R.layout.single_item_phone_verification, rules
        )
        vSpinner.adapter = ruleAdapter
        // A Spinner typically reports its initial selection, position 0, through onItemSelected
        // once laid out. That gives an initial search with all three filters empty.
        vSpinner.onItemSelectedListener = this
        vTitle.setText("جستجوی موبایل")
    }

    /**
     * The parameters shadow the fields of the same name, so the query uses only the values passed
     * in. Every caller passes the fields.
     */
    private fun searchForNumber(searchedName: String, searchedFamily: String, searchedRule: String) {
        // Persian yeh is stored as Arabic yeh in the database
        val phones =
            Database_haj(this).myDao().searchForPhone(
                searchedName.replace("\u06cc", "\u064a"),
                searchedFamily.replace("\u06cc", "\u064a"),
                searchedRule
            )
        // The full result replaces the old list, and notifyDataSetChanged redraws every row
        // instead of animating individual changes.
        vAdapter.numbers = phones
        vAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v?.id == vBack.id) {
            startActivity(Intent(this, Activity_kargozar::class.java))
            finish()
        }
    }

    /**
     * Matches the back button, so system back also returns to Activity_kargozar rather than the
     * previous screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, Activity_kargozar::class.java))
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Clears the rule but does not rerun the search, so the list keeps its previous results until
     * the next text or selection change.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        searchedRule = ""
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 maps back to "" so the fixed first entry is never sent as a rule. For
        // example, choosing position 2 sends the second rule from the DAO as its text.
        if (position == 0) searchedRule = "" else searchedRule = vSpinner.selectedItem.toString()
        searchForNumber(searchedName, searchedFamily, searchedRule)
    }

}
