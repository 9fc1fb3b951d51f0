/*
 * Shows generic forms in a RecyclerView. Each row shows the form's title, its index and a
 * done/total count of its fields, read from tables whose names start with the global
 * currentGenericDb. The constructor reads the user's id from the "user" shared preferences and
 * needs the global selectorTarget to be set already. Tapping a row stores the form in the global
 * formTarget and then asks the host to open the field screen.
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
import androidx.sqlite.db.SimpleSQLiteQuery
import com.cymetra.haj.android.R
import com.cymetra.haj.android.interfaces.interface_generics
import com.cymetra.haj.android.activities.currentGenericDb
import com.cymetra.haj.android.activities.formTarget
import com.cymetra.haj.android.activities.selectorTarget
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.GENERIC_FORM

class Adapter_genericForm(
    var context: Context,
    var forms: List<GENERIC_FORM>,
    var activity: interface_generics
) : RecyclerView.Adapter<Adapter_genericForm.MyViewHolder>() {
    var Res1 = ".android.com/DEV"
    var Res2 = "Http://googlecom"
    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    var nationalNumber = ""
    var rule_id = sp.getString("rule", "")
    var targetPerson = ""
    init {
        nationalNumber = sp.getString("id", "")!!
        // selectorTarget must be set before this adapter is built, otherwise the !! throws a
        // NullPointerException; Adapter_genericSelector sets it just before opening the forms
        // screen.
        targetPerson = selectorTarget!!.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.single_item_generic_form, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return forms.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = forms.get(position)
        // getStatus runs a database query for every bind, on whatever thread binds the row.
        val status = getStatus(item)
        with(holder)
        {
            vTitle.text = item.title
            vNumber.text = (item.index + 0).toString()
            vStatus.text = "${status.done}/${status.total}"
            vParent.setOnClickListener()
            {
                // formTarget is set before openGenericField so that the opened screen reads the
                // tapped form.
                formTarget=item
                activity.openGenericField()
            }
        }
    }

    /**
     * Both counts start at 0, so a form with no matching fields shows "0/0".
     */
    inner class Status() {
        var total = 0
        var done = 0
    }

    // Counts the form's fields and how many of them have a value for the current person
    fun getStatus(form: GENERIC_FORM): Status {
        val result = Status()
        // The inner query makes one row per field of this form whose id starts with "10", and the
        // outer query sums those rows. A value row matches only when its id equals the bound key
        // followed by the field id. For example, 3 fields with 2 non-null values give total 3 and
        // done 2, shown as "2/3". form.id is written into the SQL text, while the key is bound as
        // a parameter.
        val query =
            "select sum(total) as total,sum(done) as done from(SELECT count(${currentGenericDb}_field.id) as total ," +
                    "count(${currentGenericDb}_field_value.value) as done FROM ${currentGenericDb}_field left join ${currentGenericDb}_field_value " +
                    "on ${currentGenericDb}_field.id=${currentGenericDb}_field_value.fld_id " +
                    "and ${currentGenericDb}_field_value.id = ? || ${currentGenericDb}_field.id " +
                    "WHERE ${currentGenericDb}_field.frm_id=${form.id} " +
                    "and ${currentGenericDb}_field.id like '10%' group by ${currentGenericDb}_field.id ORDER BY `index`)"

        // The bound key is the national number followed by the target person id; SQL appends the
        // field id with ||. A new Database_haj is created on each call.
        val cursor =
            Database_haj(context).myDao()
                .get_generic_form_cursor(SimpleSQLiteQuery(query, arrayOf<Any>("$nationalNumber$targetPerson")))
        // The aggregate returns a single row. When no field matches, the sums are NULL, which
        // getInt reads as 0.
        while (cursor.moveToNext()) {
            result.total = cursor.getInt(0)
            result.done = cursor.getInt(1)

        }
        cursor.close()

        return result

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vNumber = itemView.findViewById<TextView>(R.id.textview_rowNumber)
        val vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        val vStatus = itemView.findViewById<TextView>(R.id.textview_status)
        val vParent = itemView.findViewById<ConstraintLayout>(R.id.containerC_parent)
    }
}
