/*
 * Feeds a RecyclerView with a fixed gallery of 22 entries, each holding two drawable resource ids
 * and a caption. Rows show the caption and load the thumbnail resource into an ImageButton through
 * Glide. Tapping a row passes the entry's image id to the owning Activity_gallery through
 * openImage, so this adapter never loads that larger resource itself. The list is built once in
 * the constructor and read by position in every later call.
 */
package com.cymetra.haj.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_gallery
import com.cymetra.haj.android.sampleClasses.GALLERY

class Adapter_gallery(var context: Context,var activity: Activity_gallery) : RecyclerView.Adapter<Adapter_gallery.MyViewHolder>() {
    /**
     * Built only in init, and adapter positions index directly into it, so the order of the add
     * calls below is the display order and getItemCount returns 22 unless this public list is
     * changed.
     */
    var items: ArrayList<GALLERY> = ArrayList()

    init {

        val g1 = GALLERY(R.drawable.img_mecca_safa_marve_t,R.drawable.img_mecca_safa_marve ,"مکه - مسیر صفا و مروه")
        val g2 = GALLERY(R.drawable.img_seyre_amale_omre_t,R.drawable.img_seyre_amale_omre ,"مکه - سیر اعمال عمره مفرده")
        val g3 = GALLERY(R.drawable.img_mecca_a_t,R.drawable.img_mecca_a ,"مکه - نقشه 1")
        val g4 = GALLERY(R.drawable.img_mecca_b_t,R.drawable.img_mecca_b ,"مکه - نقشه 2")
        val g5 = GALLERY(R.drawable.img_mecca_c_t,R.drawable.img_mecca_c ,"مکه - نقشه 3")
        val g6 = GALLERY(R.drawable.img_mecca_kaba_t,R.drawable.img_mecca_kaba ,"مکه - کعبه 1")
        val g7 = GALLERY(R.drawable.img_mecca_kaba_plan_t,R.drawable.img_mecca_kaba_plan ,"مکه - کعبه 2")
        val g8 = GALLERY(R.drawable.img_mecca_sahn_t,R.drawable.img_mecca_sahn ,"مکه - صحن کعبه")
        val g9 = GALLERY(R.drawable.img_mecca_ebrahim_t,R.drawable.img_mecca_ebrahim ,"مکه - مقام ابراهیم")
        val g10 = GALLERY(R.drawable.img_mecca_zamzam_t,R.drawable.img_mecca_zamzam ,"مکه - زمزم")
        val g11 = GALLERY(R.drawable.img_mecca_masaa_t,R.drawable.img_mecca_masaa ,"مسعی")
        val g12 = GALLERY(R.drawable.img_mecca_hejrat_t,R.drawable.img_mecca_hejrat ,"مسیر هجرت")
        val g13 = GALLERY(R.drawable.img_medina_nabi_a_t,R.drawable.img_medina_nabi_a ,"مسجد النبی 1")
        val g14 = GALLERY(R.drawable.img_medina_nabi_b_t,R.drawable.img_medina_nabi_b ,"مسجد النبی 2")
        val g15 = GALLERY(R.drawable.img_medina_nabi_sahn_t,R.drawable.img_medina_nabi_sahn ,"مسجد النبی 3")
        val g16 = GALLERY(R.drawable.img_baghi_a_t,R.drawable.img_baghi_a ,"بقیع")
        val g17 = GALLERY(R.drawable.img_medina_shajara_t,R.drawable.img_medina_shajara ,"مسجد شجره")

        val g18 = GALLERY(R.drawable.img_mecca_mena_t,R.drawable.img_mecca_mena ,"مکه - منا")
        val g19 = GALLERY(R.drawable.img_mecca_mashar_a_t,R.drawable.img_mecca_mashar_a ,"مکه - مشعر 1")
        val g20 = GALLERY(R.drawable.img_mecca_mashar_b_t,R.drawable.img_mecca_mashar_b ,"مکه - مشعر 2")
        val g21 = GALLERY(R.drawable.img_mecca_mashar_c_t,R.drawable.img_mecca_mashar_c ,"مکه - مشعر 3")
        val g22 = GALLERY(R.drawable.img_mighat_t,R.drawable.img_mighat ,"میقات های حج")

        // Adding a picture needs both a new entry above and a matching add call here; an entry
        // that is created but not added is never shown.
        items.add(g1)
        items.add(g2)
        items.add(g3)
        items.add(g4)
        items.add(g5)
        items.add(g6)
        items.add(g7)
        items.add(g8)
        items.add(g9)
        items.add(g10)
        items.add(g11)
        items.add(g12)
        items.add(g13)
        items.add(g14)
        items.add(g15)
        items.add(g16)
        items.add(g17)
        items.add(g18)
        items.add(g19)
        items.add(g20)
        items.add(g21)
        items.add(g22)

    }

    /**
     * Holds the row's views, found once per inflated layout, so binding only sets their content.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vTitle = itemView.findViewById<TextView>(R.id.textview_title)
        var vImage = itemView.findViewById<ImageButton>(R.id.imagebutton_image)
        var vparent = itemView.findViewById<ConstraintLayout>(R.id.parent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built against it.
        val mView = LayoutInflater.from(context).inflate(R.layout.single_item_gallery, parent, false)
        return MyViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val m = items[position]
        holder.vTitle.text = m.name
        // ContextCompat.getDrawable loads the thumbnail resource synchronously at each bind, and
        // Glide then sets that drawable on the button; starting a new request into the same view
        // clears any earlier one, so a quickly recycled row does not keep showing the previous
        // item's picture.
        Glide.with(context)
            .load(ContextCompat.getDrawable(context, m.thumbnail))
            .into(holder.vImage)

        // The listener is replaced on each bind, so a recycled row always opens the image of the
        // item it currently shows, and only the resource id is handed over.
        holder.vparent.setOnClickListener{
            activity.openImage(m.image)
        }

    }

}
