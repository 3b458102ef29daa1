package com.meldetro.libconn.utils

import androidx.recyclerview.widget.DiffUtil
import com.meldetro.libconn.model.Pint

/** Note the order: the new list first. Rows are the same item when id and view_type match. */
class DiffUtilPint(private val newList: List<Pint>, private val oldList: List<Pint>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.id == new.id && old.view_type == new.view_type
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
