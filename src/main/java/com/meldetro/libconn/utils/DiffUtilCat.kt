package com.meldetro.libconn.utils

import androidx.recyclerview.widget.DiffUtil
import com.meldetro.libconn.model.Cat

/** Note the order: the new list first. Rows are the same item when id and view_type match. */
class DiffUtilCat(private val newList: List<Cat>, private val oldList: List<Cat>) : DiffUtil.Callback() {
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
