/*
 * Supplies a RecyclerView with a fixed list of five emergency contacts, each row showing a caption
 * and a number and opening the phone dialer when tapped. The list is filled once in the
 * constructor, so its size and order do not change after creation unless the public numbers list
 * is edited.
 */
package com.cymetra.haj.android.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_emergencyCalls
import com.cymetra.haj.android.sampleClasses.EMERGENCY_NUMBER

class Adapter_emergencyCalls(var context: Context,var activity: Activity_emergencyCalls) : RecyclerView.Adapter<Adapter_emergencyCalls.MyViewHolder>() {
    /**
     * Filled only by the init block, and adapter positions index straight into it, so the order of
     * the add calls is the order on screen.
     */
    var numbers: ArrayList<EMERGENCY_NUMBER> = ArrayList()

    init {

        var cl_1 = EMERGENCY_NUMBER("+9668001160046","راهنمای زائرین در مکه ( این شماره رایگان است)")
        var cl_2 = EMERGENCY_NUMBER("+966541575905","تلفن ثابت شیفت جده")
        var cl_3 = EMERGENCY_NUMBER("+966549261611","تلفن ثابت اورژانس مرکز پزشکی")
        var cl_4 = EMERGENCY_NUMBER("+966548478278","تلفن ثابت فرودگاه مدینه")
        var cl_5 = EMERGENCY_NUMBER("+966543927139","تلفن ثابت جهت تماس خانواده های بیماران بستری")

        numbers.add(cl_1)
        numbers.add(cl_2)
        numbers.add(cl_3)
        numbers.add(cl_4)
        numbers.add(cl_5)

    }

    /**
     * Looks up the three views once per inflated row so each bind reuses them instead of searching
     * the layout again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        var vRule = itemView.findViewById<TextView>(R.id.textview_rule)
        var vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mView = LayoutInflater.from(context).inflate(R.layout.single_item_emergency_call, parent, false)
        return MyViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return numbers.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val m = numbers[position]
        holder.vTitle.text = m.name
        // Every occurrence of +966 is removed from the displayed text only; the dial intent below
        // still uses m.number unchanged.
        holder.vRule.text = "شماره تماس : " + m.number.replace("+966","")
        // Setting the listener on each bind replaces the one left by the row's previous item, so a
        // recycled row dials its current number; ACTION_DIAL only prefills the dialer and places
        // no call.
        holder.vparent.setOnClickListener{
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:"+m.number)
            activity.startActivity(intent)
        }

    }

}
