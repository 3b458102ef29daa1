/*
 * Copies old preference values into the "siga" file through PrefsHelper's SharedPreferences. The
 * "legacy_migrated" flag makes every call after the first return at once.
 */
package com.meldetro.libutils

import android.content.Context

object MigrationHelper {
    /**
     * Copies the values kept in the older preference files ("apprater", "profile") into "siga", once.
     */
    fun migratePreferences(context: Context) {
        val prefs = PrefsHelper(context)
        // The flag goes into the same editor as the copied values, so the values and the flag are
        // applied together.
        if (prefs.prefs.getBoolean("legacy_migrated", false)) return
        val apprater = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        val profile = context.getSharedPreferences("profile", Context.MODE_PRIVATE)
        val editor = prefs.prefs.edit()
        if (apprater.getBoolean("dontshowagain", false)) editor.putBoolean("has_click_apprater", true)
        if (apprater.contains("date_firstlaunch")) editor.putLong("date_firstlaunch", apprater.getLong("date_firstlaunch", 0))
        // The old key "date_rewarded4" is stored under the new name "date_rewarded".
        if (profile.contains("date_rewarded4")) editor.putLong("date_rewarded", profile.getLong("date_rewarded4", 0))
        editor.putBoolean("legacy_migrated", true).apply()
    }
}
