/*
 * Redraws the preload screen from PreloadActivity's public fields on each one-second tick: the
 * cached total every time, the page progress while a page loads, and the end-of-page state once no
 * pints are left.
 */
package com.meldetro.siga.preload

import android.view.View

import com.rantaz.sgquoteslife.R

class PreloadProgressRunnable(
    private val activity: PreloadActivity
) : Runnable {
    override fun run() {
        activity.binding.txtCachedCount.text = activity.cachedCount.toString()
        // Not loading (no page answered yet, or a failed one): the shown text stays.
        if (!activity.isLoading) return
        // Clearing isLoading makes the end-of-page work run once; later ticks stop at the check
        // above until the next page answers.
        if (activity.unCachedLeft <= 0) { // done loading
            activity.isLoading = false
            activity.binding.loadingBar.visibility = View.GONE
            activity.binding.txtDescription.text =
                activity.getString(R.string.preload_description_done)

            if (activity.hasAllPagesOffline) {
                activity.displayCompleteStatus()
            } else {
                activity.binding.btnPreloadMore.visibility = View.VISIBLE
            }
        } else {
            activity.binding.txtDescription.text =
                String.format(
                    activity.getString(R.string.preload_description_progress),
                    activity.unCachedLeft
                )
            // The bar advances with the pints done, measured against the page size set as its max.
            activity.binding.loadingBar.progress = activity.progressVal
        }
    }
}
