/*
 * Every page uses one view type and has no click handling. Each bind loads the pint's image_url
 * into item_pager's image view and shows a placeholder while it loads.
 */
package com.meldetro.libview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.model.Pint
import com.meldetro.siga.DataViewHolder

/** SwipeActivity's pages: one full image per pint (layout item_pager). */
class SwipeActivityAdapter(var glide: RequestManager) : RecyclerView.Adapter<DataViewHolder>() {
    var pints: MutableList<Pint> = ArrayList()

    override fun getItemCount(): Int = pints.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder =
        DataViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pager, parent, false))

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // When imgView is null, no load is started.
        holder.imgView?.let { glide.load(pints[position].image_url).placeholder(R.drawable.ic_image3_icon).into(it) }
    }
}
