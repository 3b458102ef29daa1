/*
 * Handles the result of a save-location picker for a ListFragment. On RESULT_OK, it checks in turn
 * the returned Intent, its URI, the URI's path and the fragment's globalImageUrl. When all four
 * are present, it asks fragment.fileHelper to write that image to the URI and then calls
 * afterPopup. The save callback reports the outcome in an alert whose message is a localized
 * status followed by the path caption. If any piece is missing, a fixed error message is shown
 * instead.
 */
package com.meldetro.siga

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.rantaz.sgquoteslife.R
import com.meldetro.libview.ListFragment

class ImageSaveResultCallback(private val fragment: ListFragment) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // Any result other than RESULT_OK is ignored and shows no message.
        if (result.resultCode == Activity.RESULT_OK) {
            val mData: Intent? = result.data
            val mUri: Uri? = mData?.data
            val mPath: String? = mUri?.path
            // Starts empty; each failure branch sets its own text, and onSaved later overwrites it
            // with the status line.
            var errMessage = ""
            if (mData == null) {
                errMessage = "ERROR, data not found."
            } else if (mUri == null) {
                errMessage = "ERROR, URI not found."
            } else if (mPath == null) {
                errMessage = "ERROR, path not found."
            } else if (fragment.globalImageUrl == "") {
                errMessage = "ERROR, activity not found."
            } else {
                Log.d("mediaSaveLauncher", "uriPath: $mPath, currentUri: $mUri")
                // afterPopup below is called as soon as save returns, whatever the outcome
                // reported later through onSaved.
                fragment.fileHelper.save(
                    mUri,
                    fragment.globalImageUrl,
                    @Suppress("ObjectLiteralToLambda")
                    object : SaveCallback() {
                        override fun onSaved(isSaved: Boolean) {
                            val filePathString = getCaption(mPath)
                            errMessage = if (isSaved) {
                                "${getLibViewString(fragment.activity, R.string.image_save_status_success)} $filePathString"
                            } else {
                                "${getLibViewString(fragment.activity, R.string.image_save_status_error)} $filePathString"
                            }
                            // Skips the dialog once the fragment is detached, because
                            // requireActivity would throw at that point.
                            if (fragment.isAdded) {
                                @Suppress("DEPRECATION")
                                AlertDialog.Builder(fragment.requireActivity())
                                    .setMessage(errMessage)
                                    .setPositiveButton("OK", null)
                                    .show()
                            }
                        }
                    }
                )
                fragment.afterPopup()
            }
            // A missing piece skips the save; its message is shown instead.
            if (mPath == null || fragment.globalImageUrl == "") {
                // Because mUri and mPath come from safe calls, a missing Intent or URI also leaves
                // mPath null, so this test covers every error branch, while on the success path
                // errMessage is still empty here and nothing is shown.
                @Suppress("DEPRECATION")
                AlertDialog.Builder(fragment.requireActivity()).setMessage(errMessage).setPositiveButton("OK", null).show()
            }
        }
    }
}
