/*
 * Is posted as a Runnable. It asks the fragment's repository for the current local page, and in
 * the callback it diffs the result into the adapter, resets the endless-scroll flags and restores
 * the scroll position.
 */
package com.meldetro.libview

import androidx.recyclerview.widget.DiffUtil
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.utils.DiffUtilPint

/**
 * Reloads the grid's current local page into its adapter and scrolls back to the saved
 * "adapter_position" (position when none is saved).
 */
class RefreshPostRunnable(private val fragment: GridFragment, private val position: Int) : Runnable {

    override fun run() {
        fragment.repo.selectPintsByPage(fragment.repo.localCurrPage) { page: PintPage ->
            val binding = fragment._binding ?: return@selectPintsByPage
            // A null binding (view gone) has already returned. A failed page only shows its
            // message and leaves the adapter unchanged.
            if (!page.success) {
                (fragment.activity as? BaseActivity)?.showToast(page.message)
                return@selectPintsByPage
            }
            val adapter = fragment.adapter
            // The diff runs against the old list before it is replaced, so only changed rows are
            // notified.
            DiffUtil.calculateDiff(DiffUtilPint(page.pints, adapter.pints)).dispatchUpdatesTo(adapter)
            adapter.pints = page.pints
            fragment.endlessScroll.isLoading = false
            if (!page.has_next) fragment.endlessScroll.hasLoadedAllItems = true

            val target = fragment.prefs.read(position, "adapter_position")
            // A target outside the list, such as 40 on a 30-row page, skips the scroll.
            if (target in adapter.pints.indices) binding.pintList.scrollToPosition(target)
        }
    }
}
