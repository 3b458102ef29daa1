/*
 * Binds each Pint to an item_pager view and loads its url into that view's image_view with Glide.
 * A placeholder shows until the image arrives. Every position uses the same layout and holder
 * type.
 */
package com.meldetro.siga

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.model.Pint

class PagerActivityAdapter(
    var glide: RequestManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var pints: MutableList<Pint> = emptyList<Pint>().toMutableList()

    override fun getItemCount(): Int = pints.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Used only to reach itemView; the holder from onCreateViewHolder must be a MainViewHolder
        // or this cast throws.
        val holderType = holder as MainViewHolder
        val pint = pints[position]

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
            .skipMemoryCache(true)
            .into(holderType.itemView.findViewById<ImageView>(R.id.image_view))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val parentView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pager, parent, false)
        return DataViewHolder(parentView)
    }

    private val requestOptions: RequestOptions by lazy {
        RequestOptions()
            .placeholder(R.drawable.ic_image3_icon)
    }
}
