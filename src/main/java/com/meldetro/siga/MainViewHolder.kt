/*
 * Holds a row's view and its image_view, which is null when the inflated layout has none.
 */
package com.meldetro.siga

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.rantaz.sgquoteslife.R

open class MainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open var imgView: ImageView? = view.findViewById(R.id.image_view)
}
