/*
 * Shows a list of Cat entries in a RecyclerView, using the home layout for view type 5 and a
 * category card for every other type, chosen by each entry's view_type. Every tap goes through
 * clickListener as a sort string and an id: the home card's two buttons pass "new" or "fav" with
 * 0, and a category card passes its own sort and cat_id.
 */
package com.meldetro.caga

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.model.Cat

import java.util.ArrayList

class CagaActivityAdapter(
    var glide: RequestManager,
    val clickListener: (String, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions index straight into this list for both the view type and the binding, so it has to
     * stay in step with what the RecyclerView was last told.
     */
    var cats: List<Cat> = ArrayList()

    override fun getItemCount() = cats.size

    /**
     * The value returned here is what onCreateViewHolder receives as viewType.
     */
    override fun getItemViewType(position: Int) = cats[position].view_type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CgHomeViewHolder or
        // CgCatViewHolder.
        val baseHolder = holder as CagaViewHolder
        val cat = cats[position]

        with(baseHolder.itemView) {
            if (baseHolder is CgHomeViewHolder) {
                // Listeners are set on every bind, replacing the ones a recycled holder kept from
                // its earlier item.
                findViewById<CardView>(R.id.cg_homeitem_new).setOnClickListener {
                    clickListener("new", 0)
                }
                findViewById<CardView>(R.id.cg_homeitem_fav).setOnClickListener {
                    clickListener("fav", 0)
                }
            } else {
                findViewById<TextView>(R.id.cg_catitem_title).text = cat.title
                // Glide replaces any earlier request on this ImageView, so a recycled card does
                // not end up showing the previous entry's image.
                glide.load(cat.image_url)
                    .into(findViewById<ImageView>(R.id.cg_catitem_image))
                setOnClickListener {
                    // The lambda captures this bind's cat, so the click reports the entry now
                    // shown and not one from an earlier bind.
                    clickListener(cat.sort, cat.cat_id)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: CagaViewHolder
        // View type 5 is the home item; every other type is a category item.
        if (viewType == 5) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_cg_home,
                parent,
                false
            )
            holder = CgHomeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_cg_cat,
                parent,
                false
            )
            holder = CgCatViewHolder(view)
        }
        return holder
    }
}
