package com.meldetro.caga

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder types of CagaActivityAdapter: the home row (view type 5) and the category rows. */
open class CagaViewHolder(view: View) : RecyclerView.ViewHolder(view)

class CgHomeViewHolder(view: View) : CagaViewHolder(view)

class CgCatViewHolder(view: View) : CagaViewHolder(view)
