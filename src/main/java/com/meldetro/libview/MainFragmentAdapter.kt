/*
 * One shared RequestOptions loads every thumbnail. addLoading appends the loading row, which gets
 * a progress holder. Click listeners are set once per data holder and read the position at click
 * time. onViewRecycled clears the Glide request of each recycled holder.
 */
package com.meldetro.libview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.model.Pint
import com.meldetro.siga.DataViewHolder
import com.meldetro.siga.MainViewHolder
import com.meldetro.siga.ProgressViewHolder
import java.text.NumberFormat

/**
 * GridFragment's thumbnails of lib pints (layout item_main); a pint with view_type 2 is the
 * loading row. Clicks report the adapter position.
 */
class MainFragmentAdapter(
    var glide: RequestManager,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var pints: MutableList<Pint> = ArrayList()
    private val nf: NumberFormat = NumberFormat.getIntegerInstance()
    /**
     * RGB_565 uses 2 bytes per pixel, so a 300×300 thumbnail takes 180,000 bytes instead of
     * 360,000 with ARGB_8888.
     */
    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.ic_image3_icon)
        .format(DecodeFormat.PREFER_RGB_565)
        .override(300, 300)

    /** Appends the loading row; GridFragment drops the last row when the page arrives. */
    fun addLoading() {
        pints.add(Pint(view_type = 2))
        // lastIndex is the index of the row just added.
        notifyItemInserted(pints.lastIndex)
    }

    override fun getItemCount(): Int = pints.size

    override fun getItemViewType(position: Int): Int = pints[position].view_type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Progress rows get no click listener.
        if (viewType == 2) return ProgressViewHolder(inflater.inflate(R.layout.item_progress, parent, false))
        val holder = DataViewHolder(inflater.inflate(R.layout.item_main, parent, false))
        holder.itemView.setOnClickListener {
            // NO_POSITION is skipped, which happens while a row is being removed or before the
            // layout updates.
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) clickListener(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Progress holders have nothing to bind.
        if (holder !is DataViewHolder) return
        // viewed picks the border drawable: border_visited or border_blue.
        val pint = pints[position]
        holder.itemView.findViewById<LinearLayout>(R.id.layout_root)
            ?.setBackgroundResource(if (pint.viewed) R.drawable.border_visited else R.drawable.border_blue)
        holder.itemView.findViewById<TextView>(R.id.text_rv)?.text = nf.format(pint.rating_value)
        holder.imgView?.let { glide.load(pint.image_url).apply(requestOptions).into(it) }
    }

    /**
     * Clearing cancels a pending load and frees the image, so a reused view doesn't show the old
     * thumbnail.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as MainViewHolder).imgView?.let { glide.clear(it) }
    }
}
