package com.meldetro.siga

import android.app.Activity

/**
 * Told by FileHelper.save whether the image reached the picked document.
 */
abstract class SaveCallback {
    abstract fun onSaved(isSaved: Boolean)

    /** The file name at the end of [path]. */
    fun getCaption(path: String): String = path.substringAfterLast('/')

    /** The string [id], or "" once the fragment has no activity. */
    fun getLibViewString(activity: Activity?, id: Int): String = activity?.getString(id) ?: ""
}
