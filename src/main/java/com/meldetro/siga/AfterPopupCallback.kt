/*
 * Calls ListFragment.afterPopup only when the launched activity returns RESULT_OK, which
 * ListZoomActivity sets at start.
 */
package com.meldetro.siga

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.meldetro.libview.ListFragment

class AfterPopupCallback(private val fragment: ListFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            fragment.afterPopup()
        }
    }
}
