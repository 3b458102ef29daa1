/*
 * Shows the rate dialog every time appLaunched is called; nothing here checks the stored flag.
 * Rate now and No thanks both set "has_click_apprater" in the "siga" preferences, the same flag
 * MigrationHelper fills from the old "dontshowagain".
 */
package com.meldetro.libview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.rantaz.sgquoteslife.R
import com.meldetro.libutils.PrefsHelper

/** The rate prompt: Rate now opens the store page, No thanks stops asking, Later does nothing. */
class AppRater(private val activity: Activity) {

    fun appLaunched() {
        val prefs = PrefsHelper(activity)
        AlertDialog.Builder(activity)
            .setTitle("Rate " + activity.getString(R.string.app_name))
            .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
            .setPositiveButton("Rate now") { _, _ ->
                prefs.write("has_click_apprater", true)
                // The flag is written before the store is opened, so it stays set whichever page
                // opens.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    // The market: scheme needs an installed store app, and without one
                    // ActivityNotFoundException sends the user to the web page instead.
                    activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
                }
            }
            .setNeutralButton("Later", null)
            .setNegativeButton("No thanks") { _, _ -> prefs.write("has_click_apprater", true) }
            .show()
    }
}
