/*
 * Applies startup settings and passes control to MainActivity without a screen of its own. It
 * applies the stored night mode and starts the ads SDK when "can_show_ads" allows. It records the
 * launch time in the "siga" preferences and, once per preferences version, copies values there
 * from the "apprater" and "profile" files. The activity then finishes itself, so Back from
 * MainActivity skips it.
 */
package com.meldetro.siga

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.utils.GetHash
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import java.util.Random

class SplashActivity : AppCompatActivity() {
    private lateinit var prefs: PrefsHelper
    private val PREVERENCES_VERSION = 1

    override fun onCreate(savedInstanceState: Bundle?) {

        prefs = PrefsHelper(this)
        // Night mode is set before super.onCreate so the activity is created in the chosen mode. A
        // missing key means night mode.
        if (prefs.read("mode_night", true)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
         else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        super.onCreate(savedInstanceState)
        if (prefs.read("can_show_ads", true))
            // The channel is deleted only in the initialization callback, and only on API 26 or
            // later, where notification channels exist.
            MobileAds.initialize(this) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mNotificationManager.deleteNotificationChannel("offline_notification_channel")
                }
            }
        val prefsSiga = getSharedPreferences("siga", Context.MODE_PRIVATE)
        val editor = prefsSiga.edit()
        editor.putLong("last_launch_time", System.currentTimeMillis())
        // A fresh install reads 0 here and migrates once. Storing PREVERENCES_VERSION as 1 makes
        // later launches skip the block.
        val saved_preferences_versio = prefsSiga.getInt("preferences_version", 0)

        // Migrate values from the older preference files
        if (saved_preferences_versio < PREVERENCES_VERSION) {
            val appraterprefs = getSharedPreferences("apprater", Context.MODE_PRIVATE)
            val profileprefs = getSharedPreferences("profile", Context.MODE_PRIVATE)

            editor.putBoolean("has_click_apprater", (appraterprefs.getBoolean("dontshowagain", false)))
            editor.putInt("launch_count", (appraterprefs.getLong("launch_count", 1)).toInt())
            editor.putLong("date_firstlaunch", appraterprefs.getLong("date_firstlaunch", System.currentTimeMillis()))
            editor.putLong("date_rewarded", profileprefs.getLong("date_rewarded4", StaticLib.threeDaysAgo))

            val regenerated = GetHash.md5(
                    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                            ?: Random().nextLong().toString())
            // An existing "DeviceID" in "siga" is kept. Without one, the MD5 of ANDROID_ID is
            // used, or the MD5 of a random long when ANDROID_ID is null.
            editor.putString("usercode", prefsSiga.getString("DeviceID", regenerated))
            editor.putBoolean("can_show_ads", true)
            editor.putInt("preferences_version", PREVERENCES_VERSION)
        }
        editor.apply()

        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        intent.putExtra("mode_night", prefs.read("mode_night", true))
        startActivity(intent)
        finish()
        Log.d("splash", "create")
    }

}
