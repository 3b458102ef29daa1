/*
 * When a launched activity returns, restores the grid fragment's repository page counters from
 * preferences and then posts a refresh to its list; the result's contents are ignored.
 */
package com.meldetro.caga

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.meldetro.libview.GridFragment
import com.meldetro.libview.RefreshPostRunnable

class GridFragmentResultCallback(private val fragment: GridFragment) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        if (fragment.repo != null) {
            fragment.repo.localCurrPage = fragment.prefs.read(0, "local_curr_page")
            fragment.repo.serverCurrPage = fragment.prefs.read(0, "server_curr_page")

            // Posting runs the refresh on a later pass of the view's message queue, after both
            // counters are set.
            fragment._binding!!.pintList.post(RefreshPostRunnable(fragment, 0))
        }
    }
}
