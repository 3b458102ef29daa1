package com.meldetro.siga.utils

import androidx.recyclerview.widget.DiffUtil
import com.meldetro.siga.model.Pint

/**
 * Compares the adapter's old pints with the new ones: the same imgid and view type is the same item.
 */
class DiffUtilPint(private val newList: List<Pint>, private val oldList: List<Pint>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].imgid == newList[newItemPosition].imgid &&
                oldList[oldItemPosition].view_type == newList[newItemPosition].view_type

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
