/*
 * Feeds a RecyclerView from a mutable list of Pint items whose view_type picks a progress row or a
 * data row. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills data
 * rows with a border, a formatted number, a click handler and a Glide image. addLoading and
 * removeLoading append and drop one loading row at the end of the list. updateData swaps the whole
 * list through DiffUtil, and onViewRecycled clears pending images.
 */
package com.meldetro.siga

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.model.Pint
import com.meldetro.siga.utils.DiffUtilPint
import java.text.NumberFormat

class MainFragmentAdapter(
    var glide: RequestManager,
    val clickListener: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val VIEW_TYPE_LOADING = 2
    var pints: MutableList<Pint> = emptyList<Pint>().toMutableList()
    /**
     * Groups digits by the default locale and shows no fraction, so in an English locale 1234567
     * becomes 1,234,567.
     */
    var nf: NumberFormat = NumberFormat.getIntegerInstance()

    fun addLoading() {
        // The loading row is a Pint carrying only this view type, so it sits in pints like data
        // and counts in getItemCount.
        pints.add(Pint(view_type = VIEW_TYPE_LOADING))
        notifyItemRangeInserted(pints.lastIndex, 1)
    }

    override fun getItemCount(): Int = pints.size

    override fun getItemViewType(position: Int): Int {
        return pints[position].view_type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderType = holder as MainViewHolder
        holderType.let {
            if (it is ProgressViewHolder) {
                return@let
            } else {
                val pint = pints[position]
                it.itemView.let {
                    if (pint.visited) {
                        it.findViewById<LinearLayout>(R.id.layout_root)
                            .setBackgroundResource(R.drawable.border_visited)
                    } else {
                        it.findViewById<LinearLayout>(R.id.layout_root)
                            .setBackgroundResource(R.drawable.border_blue)
                    }

                    it.findViewById<TextView>(R.id.text_rv).text =
                        nf.format(pint.rv).toString()

                    // The position is read when the click happens, not captured at bind time, so
                    // rows shifted by later inserts or removals report their current index;
                    // RecyclerView gives NO_POSITION (-1) if the item is already gone.
                    it.setOnClickListener({ clickListener.invoke(holderType.getAdapterPosition()) })
                }

                glide.`as`(Drawable::class.java)
                    .load(pint.url)
                    .apply(requestOptions)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?, target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?, model: Any?,
                            target: Target<Drawable>?, dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .override(300, 300)
                    .into(holderType.imgView!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =
            if (viewType == VIEW_TYPE_LOADING) {
                val parentView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_progress, parent, false)
                ProgressViewHolder(parentView)
            } else {
                val parentView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_main, parent, false)
                DataViewHolder(parentView)
            }
        return holder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as MainViewHolder).imgView?.let {
            // Cancels any pending load for this row and releases its image so a reused view does
            // not show the previous picture.
            glide.clear(it)
        }
    }

    fun removeLoading() {
        // Removes the last item whatever its type, so it must follow an addLoading with nothing
        // appended after the loading row; on an empty list it does nothing.
        if (pints.size > 0) {
            val lastIndex = pints.lastIndex
            pints.removeAt(lastIndex)
            notifyItemRangeRemoved(lastIndex, 1)
        }
    }

    @SuppressWarnings("unused")
    fun updateData(newItems: MutableList<Pint>) {
        // The diff result holds the insert, remove, move and change notifications between the two
        // lists, and dispatchUpdatesTo fires them on this adapter.
        val diffResult = DiffUtil.calculateDiff(DiffUtilPint(newItems, pints))
        diffResult.dispatchUpdatesTo(this)
        this.pints = newItems
    }

    /**
     * Built once, on first use; preferring RGB_565 stores 2 bytes per pixel instead of 4, halving
     * decoded image memory, and the placeholder shows until each load finishes.
     */
    private val requestOptions: RequestOptions by lazy {
        RequestOptions()
            .placeholder(R.drawable.ic_image3_icon)
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
    }
}
