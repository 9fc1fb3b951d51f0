/*
 * Builds an answer screen for one generic form. When the activity is created, it loads the form's
 * fields together with the stored answers for one user and one target person. It then inflates a
 * spinner, a radio group or a checkbox group for each field, chosen by the field's JSON datatype.
 * Each widget's listener writes the changed answer straight to the `_field_value` table through
 * insert, update or delete, then refreshes the status counter. Every answer row is keyed by
 * nationalNumber + targetPerson + field id, so the read query, the three writers and the status
 * query must all build that key the same way. currentGenericDb, formTarget and selectorTarget are
 * shared values that must be set before this fragment is shown.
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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.sqlite.db.SimpleSQLiteQuery

import com.cymetra.haj.android.R
import com.cymetra.haj.android.SyncPipeline
import com.cymetra.haj.android.Utils
import com.cymetra.haj.android.activities.currentGenericDb
import com.cymetra.haj.android.activities.formTarget
import com.cymetra.haj.android.activities.selectorTarget
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.interfaces.interface_daoReference
import com.cymetra.haj.android.sampleClasses.GENERIC_FIELD
import com.cymetra.haj.android.sampleClasses.GENERIC_FORM

import org.json.JSONObject

class Fragment_genericField : Fragment(), View.OnClickListener {

    /**
     * Container that receives one generated row per field, in the order the fields are loaded.
     */
    lateinit var parent: LinearLayout
    lateinit var vName:TextView
    lateinit var vIndex:TextView
    lateinit var vStatus:TextView
    lateinit var sp:SharedPreferences
    var myDao: interface_daoReference? = null
    /**
     * Filled once in onActivityCreated. Listeners hold their own field object and change its value
     * in place, so this list reflects the latest answers.
     */
    var fields: List<GENERIC_FIELD> = ArrayList()
    /**
     * Keys and type names read from each field's datatype JSON. A type that matches none of the
     * three produces no view.
     */
    private val TYPE="type"
    private val SELECT="select"
    private val RADIO="radio"
    private val CHECK="check"
    var Res1=".android.com/DEV"
    var Res2="Http://googlecom"
    /**
     * First part of every answer-row key, read from the "user" preferences under "id"; it is empty
     * if nothing is stored.
     */
    var nationalNumber=""
    /**
     * Second part of every answer-row key, taken from selectorTarget. For example, nationalNumber
     * "A", targetPerson "B" and field id "10" give the row id "AB10".
     */
    var targetPerson=""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only binds the views. Field rows are added later in onActivityCreated, after the shared
        // targets can be read.
        val v = inflater.inflate(R.layout.fragment_field_value, container, false)
        parent=v.findViewById(R.id.parent)
        vName=v.findViewById(R.id.textview_name)
        vIndex=v.findViewById(R.id.textview_index)
        vStatus=v.findViewById(R.id.textview_status)
        return v
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        sp= requireContext().getSharedPreferences("user", Context.MODE_PRIVATE)
        vName.text=formTarget!!.title
        vIndex.text=formTarget!!.index.toString()
        // nationalNumber and targetPerson must be set before renewStatus and makeGenericFields,
        // because both queries bind their concatenation as a parameter.
        nationalNumber=sp.getString("id", "")!!
        targetPerson=selectorTarget!!.id
        renewStatus()
        myDao = Database_haj(requireContext()).myDao()
        fields=makeGenericFields()
        var inflater= requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (field in fields){
            // datatype is expected to look like {"type":..., "names":[...], "values":[...]}. A
            // missing key or malformed JSON throws and stops the screen being built.
            val obj=JSONObject(field.datatype)
            val type=obj.getString(TYPE)
            if(type== SELECT){
                val sample=inflater.inflate(R.layout.single_item_generic_spinner, null, false)
                // Each generated row gets an 8dp margin on the left, right and bottom, and none on
                // top.
                val margin=Utils.convertDpToPixel(8f).toInt()
                val lp=ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(margin,0,margin,margin)
                sample.layoutParams=lp
                val title=sample.findViewById<TextView>(R.id.textview_title)
                val index=sample.findViewById<TextView>(R.id.textview_index)
                val nameList=obj.getJSONArray("names")
                val valueList=obj.getJSONArray("values")
                val spinnerArrayList=ArrayList<String>()
                val valuesArrayList=ArrayList<String>()
                // names and values are parallel arrays walked by the length of names, so values
                // needs at least as many entries. Each entry must be a string, or the cast fails.
                for(a in 0 until nameList.length()){
                    spinnerArrayList.add((nameList.get(a) as String))
                    valuesArrayList.add((valueList.get(a) as String))
                }
                title.text=field.title
                index.text=field.index.toString()
                val spinner=sample.findViewById<Spinner>(R.id.spinner)
                val adapter=ArrayAdapter(requireContext(),R.layout.single_item_phone_verification,spinnerArrayList)
                spinner.adapter=adapter
                // A stored answer of "-1" means unanswered and leaves the spinner's default
                // position. A stored value missing from the list also leaves it unchanged.
                if(field.value!="-1" && valuesArrayList.indexOf(field.value) >= 0){
                    spinner.setSelection(valuesArrayList.indexOf(field.value))
                }
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                        // An option whose value is "" never writes to the database; only the
                        // counter is refreshed. For any other option, "-1" means no row exists
                        // yet, so a new row is inserted; otherwise the existing row is updated.
                        if(valuesArrayList.get(i)!="") {
                            if(field.value!="-1") {
                                field.value=valuesArrayList.get(i)
                                updateGenericField(field)
                            }else{
                                field.value=valuesArrayList.get(i)
                                insertGenericField(field)
                            }
                        }
                        renewStatus()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                parent.addView(sample)
            }else if(type== RADIO){
                val root=inflater.inflate(R.layout.single_item_generic_radio, null, false) as ViewGroup
                val margin=Utils.convertDpToPixel(8f).toInt()
                val lp=ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(margin,0,margin,margin)
                root.layoutParams=lp
                val title=root.findViewById<TextView>(R.id.textview_title)
                val index=root.findViewById<TextView>(R.id.textview_index)
                title.text=field.title
                index.text=field.index.toString()
                val nameList=obj.getJSONArray("names")
                val valueList=obj.getJSONArray("values")
                val radioGroup=root.findViewById<RadioGroup>(R.id.radiogroup_generic)
                // Button ids restart at 1 in each group. They only need to be unique inside this
                // RadioGroup, because the listener looks them up through the group.
                var id=1
                for(a in 0 until nameList.length()){
                    val text=nameList.get(a) as String //convert from Any/Void/Unknown type to String.
                    val value=valueList.get(a) as String
                    val rb=RadioButton(requireContext())
                    // The hidden template button in the layout provides the layout params for each
                    // generated button.
                    val rbT=root.findViewById<RadioButton>(R.id.sample)
                    rb.layoutParams=rbT.layoutParams
                    rb.text=text
                    rb.visibility=View.VISIBLE
                    rb.id=id
                    // The tag carries the stored value, and the visible text carries the name. The
                    // change listener saves the tag.
                    rb.tag=value
                    id++
                    if(value==field.value){
                        if(field.value!="-1"){
                            rb.isChecked=true
                        }
                    }
                    radioGroup.addView(rb)
                }
                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    val rb=group.findViewById<RadioButton>(checkedId)
                    // "-1" or "" means no row for this field yet, so the first choice is inserted.
                    // Later choices update the same row, because field.value is no longer "-1" or
                    // "".
                    if(field.value=="-1"||field.value==""){
                        field.value=rb.tag.toString()
                        insertGenericField(field)
                    }else {
                        field.value = rb.tag.toString()
                        updateGenericField(field)
                    }
                    renewStatus()
                }
                parent.addView(root)
            }else if(type== CHECK){
                val root=inflater.inflate(R.layout.single_item_generic_checkbox, null, false) as ViewGroup
                val margin=Utils.convertDpToPixel(8f).toInt()
                val lp=ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(margin,0,margin,margin)
                root.layoutParams=lp
                val title=root.findViewById<TextView>(R.id.textview_title)
                val index=root.findViewById<TextView>(R.id.textview_index)
                title.text=field.title
                index.text=field.index.toString()
                val nameList=obj.getJSONArray("names")
                val valueList=obj.getJSONArray("values")
                // Ids and tags follow the same pattern as the radio buttons. Here each box is
                // added directly to root, after the title views.
                var id=1
                for(a in 0 until nameList.length()){
                    val text=nameList.get(a) as String //convert from Any/Void/Unknown type to String.
                    val value=valueList.get(a) as String
                    val cb=CheckBox(requireContext())
                    val cbT=root.findViewById<CheckBox>(R.id.sample)
                    cb.layoutParams=cbT.layoutParams
                    cb.text=text
                    cb.visibility=View.VISIBLE
                    cb.id=id
                    cb.tag=value
                    id++
                    if(field.value!="-1") {
                        if (field.value.split(',').contains(value)) {
                            cb.isChecked=true
                        }
                    }
                    // Every box in the field shares the one field object, so each toggle reads the
                    // value as left by the previous toggle.
                    cb.setOnCheckedChangeListener { buttonView, isChecked ->

                        if(field.value=="-1"||field.value==""){
                            // No row exists yet in this branch, so the list starts empty. Checking
                            // a box stores just that value, and the inserted row then sends later
                            // toggles to the update branch.
                            var arrList=ArrayList<String>()
                            if(isChecked){
                                arrList.add(buttonView.tag.toString())
                            }else{
                                arrList.remove(buttonView.tag.toString())
                            }
                            if(arrList.size==0){
                                field.value=""
                            }else {
                                // joinToString separates items with ", ", and removing spaces
                                // leaves a plain comma list: ["a","b"] gives "a, b" and then
                                // "a,b". Spaces inside values are removed too.
                                field.value=arrList.joinToString().replace(" ","")
                            }
                            insertGenericField(field)
                        }else {
                            // The stored list is rebuilt from field.value, changed by one entry,
                            // and written back.
                            var arrList=field.value.split(',').toMutableList()
                            if(isChecked){
                                arrList.add(buttonView.tag.toString())
                            }else{
                                arrList.remove(buttonView.tag.toString())
                            }
                            // Unchecking the last box clears the value and deletes the row, so the
                            // next check goes through the insert branch again.
                            if(arrList.size==0){
                                field.value=""
                                deleteGenericField(field)
                            }else {
                                field.value=arrList.joinToString().replace(" ","")
                            }
                            updateGenericField(field)
                        }
                        renewStatus()
                    }
                    root.addView(cb)
                }
                parent.addView(root)
            }
        }
    }

    /**
     * Counts returned by getStatus: total is the number of counted fields, and done is how many of
     * them have a stored value.
     */
    inner class Status {
        var done: Int=0
        var total: Int=0
    }

    override fun onClick(v: View?) {
        when(v?.id){
        }
    }

    // Fields of the current form; a missing or empty stored answer comes back as -1
    private fun makeGenericFields():List<GENERIC_FIELD>{
        // The cursor is read by position. Columns 0 to 8 come from `_field.*` in table order,
        // column 9 is the answer row's id, which is skipped, and column 10 is the computed value.
        // Reordering the select list or the table changes what each getter reads.
        var fields= ArrayList<GENERIC_FIELD>()
        // The left join keeps every field of the form, answered or not. Joined answers are only
        // the row whose id is nationalNumber, targetPerson and the field id, as insert, update
        // and delete build it.
        val queryString="select "+currentGenericDb + "_field.*," + currentGenericDb + "_field_value.id," +
                "case when " + currentGenericDb + "_field_value.value is null then -1 " +
                "when " + currentGenericDb + "_field_value.value='' then -1 " +
                "else " + currentGenericDb + "_field_value.value end `value` from `" + currentGenericDb + "_field` " +
                "left join " + currentGenericDb + "_field_value on " + currentGenericDb + "_field_value.fld_id=`" +
                currentGenericDb + "_field`.id AND " + currentGenericDb + "_field_value.id = ? || `" + currentGenericDb + "_field`.id " +
                "where `" + currentGenericDb + "_field`.frm_id="+formTarget!!.id+" order by " + currentGenericDb + "_field.`index`"
        // The single parameter is nationalNumber + targetPerson. SQL appends each field id with
        // ||, which gives the same row key that insert, update and delete use.
        val cursor = Database_haj(requireContext()).myDao().get_generic_form_cursor(
            SimpleSQLiteQuery(queryString, arrayOf<Any?>(nationalNumber+targetPerson))
        )
        while (cursor.moveToNext()){
            val field = GENERIC_FIELD()
            field.title=cursor.getString(0)
            field.frm_cat_id=cursor.getInt(1)
            field.frm_id=cursor.getInt(2)
            field.index=cursor.getInt(3)
            field.datatype=cursor.getString(4)
            field.score=cursor.getInt(5)
            field.sync_id=cursor.getString(6)
            field.sync_status=cursor.getString(7)
            field.id=cursor.getString(8)
            field.value=cursor.getString(10)
            fields.add(field)
        }
        cursor.close()
        return fields
    }

    internal fun insertGenericField(generic_field: GENERIC_FIELD) {
        val Query =
            "INSERT INTO `"+currentGenericDb+"_field_value` (frm_cat_id,frm_id,fld_id,value,date_submitted,sync_status,id,usr_id) VALUES (?,?,?,?,?,?,?,?)"
        val args = arrayOf<Any?>(
            generic_field.frm_cat_id, generic_field.frm_id, generic_field.id,
            generic_field.value, System.currentTimeMillis().toString(),
            SyncPipeline.Sync_status.UNSYNCED.name, nationalNumber+ targetPerson+ generic_field.id,
            nationalNumber
        )
        Database_haj(requireContext()).myDao().execute_generic_query(SimpleSQLiteQuery(Query, args))
    }
    /**
     * Sets every column again, including the timestamp and UNSYNCED status, on the row whose id is
     * the composite key. If no row has that id, nothing changes.
     */
    internal fun updateGenericField(generic_field: GENERIC_FIELD) {
        val Query =
            "UPDATE `"+ currentGenericDb+"_field_value` SET" +
                    " frm_cat_id=?," +
                    "frm_id=?," +
                    "fld_id=?," +
                    "value=?," +
                    "date_submitted=?," +
                    "sync_status=?," +
                    "usr_id=? " +
                    "WHERE id=?"
        val args = arrayOf<Any?>(
            generic_field.frm_cat_id, generic_field.frm_id, generic_field.id,
            generic_field.value, System.currentTimeMillis().toString(),
            SyncPipeline.Sync_status.UNSYNCED.name, nationalNumber,
            nationalNumber+ targetPerson+ generic_field.id
        )
        Database_haj(requireContext()).myDao().execute_generic_query(SimpleSQLiteQuery(Query, args))
    }

    /**
     * Removes the answer row for this field, user and target person, found by the same composite
     * key.
     */
    internal fun deleteGenericField(generic_field: GENERIC_FIELD) {
        val Query ="delete from `"+ currentGenericDb+"_field_value` where id=?"
        Database_haj(requireContext()).myDao().execute_generic_query(
            SimpleSQLiteQuery(Query, arrayOf<Any?>(nationalNumber+ targetPerson+ generic_field.id))
        )
    }

    /**
     * Only fields whose id starts with "10" are counted. Grouping by field id gives one count pair
     * per field, and the outer select adds them into a single row. count(value) counts any
     * non-null value, including "".
     */
    fun getStatus(form:GENERIC_FORM): Status{
        var st=Status()
        val sq="select sum(total) as total,sum(done) as done from(SELECT count(" + currentGenericDb + "_field.id) as total ,count("+ currentGenericDb + "_field_value.value) as done FROM " + currentGenericDb + "_field left join " + currentGenericDb + "_field_value on " + currentGenericDb + "_field.id=" + currentGenericDb + "_field_value.fld_id and " + currentGenericDb + "_field_value.id = ? || " + currentGenericDb + "_field.id WHERE " + currentGenericDb + "_field.frm_id=" + form.id + " and "+ currentGenericDb + "_field.id like '10%' group by " + currentGenericDb + "_field.id ORDER BY `index`)"
        val cursor = Database_haj(requireContext()).myDao().get_generic_form_cursor(
            SimpleSQLiteQuery(sq, arrayOf<Any?>(nationalNumber+targetPerson))
        )
        // The outer aggregate returns one row, so the loop reads it once.
        while (cursor.moveToNext()){
            st.total=cursor.getInt(0)
            st.done=cursor.getInt(1)
        }
        cursor.close()
        return st
    }

    /**
     * Reloads the counts from the database rather than from fields, so the label matches what has
     * been stored. It is called on every widget change and once at start.
     */
    fun renewStatus(){
        val stats=getStatus(formTarget!!)
        // The label shows total first, then done, for example "12/5".
        vStatus.text=stats.total.toString()+"/"+stats.done.toString()

    }
}
