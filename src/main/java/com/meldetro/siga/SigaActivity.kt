/*
 * Main activity, whose onCreate bootstraps the app before building its screen. It writes first-run
 * defaults and a launch counter, starts mobile ads when allowed, runs a weekly schedule reset,
 * fetches the remote ad config and applies night mode before super.onCreate. It then inflates its
 * layout by hand and wires the bottom navigation to swap fragments into mainfr. Leaving the app
 * takes two back presses within two seconds. The settings launcher restarts the activity when
 * need_reload has been set.
 */
package com.meldetro.siga

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.CatConfig
import com.meldetro.libnotif.ScheduleMain
import com.meldetro.libutils.MigrationHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.databinding.ActivitySigaBinding

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SigaActivity : BaseActivity() {

    lateinit var binding: ActivitySigaBinding
    /**
     * Set by the first back press and cleared by a main-thread task 2000 ms later; a second press
     * while it is true exits.
     */
    var doubleBackToExitPressedOnce = false
    lateinit var prefs: PrefsHelper

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        doubleBackToExitPressedOnce = true
        val text = getString(R.string.exit_confirmation)
        // Anchoring to bottomNav places the snackbar above the navigation bar instead of over it.
        val snackbar = Snackbar.make(binding.mainfr, text, Snackbar.LENGTH_SHORT)
            .setAnchorView(binding.bottomNav)
        snackbar.show()

        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Welcome screen func
        installSplashScreen()
        // End welcome screen func

        prefs = PrefsHelper(this)



        // Pre init ad support
        if (prefs.read(0, "preferences_version") < 1) {
            // 1 - Initialize default settings
            prefs.write("usercode", generateID3())
            prefs.write("can_show_ads", true)
            prefs.write("date_firstlaunch", System.currentTimeMillis())
            prefs.write("has_click_apprater", false)

            // Bumping the version makes the defaults block, including a fresh usercode, run just
            // once; later launches keep the stored values.
            prefs.write(1, "preferences_version")
        }
        // An absent key counts as true, so ads are initialized unless can_show_ads has been
        // explicitly stored as false.
        if (prefs.prefs.getBoolean("can_show_ads", true)) {
            MobileAds.initialize(this) {}
            MobileAds.setAppVolume(0.2f)
        }

        // Every onCreate adds one, including recreations such as the restart started by
        // settingLauncher.
        var launchCount = prefs.read(0, "launch_count")
        launchCount++
        prefs.write(launchCount, "launch_count")

        ConnMain.connInit(this)


        // Once more than 168 hours have passed since the stored checkpoint, the schedule is
        // changed, both empty-page lists are reset and the checkpoint moves to now.
        if (StaticLib.ageHours(prefs.prefs.getLong("last_checkpoint_168_time", 0)) > 168) {
            val schedule = ScheduleMain(this)
            schedule.changeSchedule()
            prefs.write("empty_pages_hot", "0,")
            prefs.write("empty_pages_new", "0,")
            prefs.write("last_checkpoint_168_time", System.currentTimeMillis())
        }

        // The cat_id string resource must parse as an integer, or parseInt throws here before any
        // request is sent.
        val catService = SigaApi.createService()
        val call: Call<CatConfig> = catService.getCatConfig(
            Integer.parseInt(getString(R.string.cat_id))
        )
        call.enqueue(object : Callback<CatConfig> {
            override fun onResponse(call: Call<CatConfig>, response: Response<CatConfig>) {
                val config = response.body()
                // Ad settings are stored only for a non-null body with success set; otherwise the
                // previously stored values stay.
                if (config != null && config.success) {
                    prefs.write(config.ad_inline_start, "ad_inline_start")
                    prefs.write(config.ad_inline_step, "ad_inline_step")
                    prefs.write(config.ad_interstitial_minute, "ad_interstitial_minute")
                }
            }

            override fun onFailure(call: Call<CatConfig>, t: Throwable) {}
        })

        MigrationHelper.migratePreferences(this)


        // Apply theme
        if (prefs.prefs.getBoolean("mode_night", true)) {
            // mode_night defaults to true, so a fresh install starts in dark mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        // The night mode is set before super.onCreate, so the activity is created in the chosen
        // mode from the start.
        super.onCreate(savedInstanceState)

        // Init view
        val view = layoutInflater.inflate(R.layout.activity_siga, null, false)
        // Tracks which required view failed its lookup; it switches to mainfr once bottomNav has
        // been found.
        var missingId = R.id.bottomNav
        val bottomNav = ViewBindings.findChildViewById<BottomNavigationView>(view, R.id.bottomNav)
        if (bottomNav != null) {
            val root = view as LinearLayout
            val mainFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.mainfr)
            if (mainFrame != null) {
                binding = ActivitySigaBinding(root, bottomNav, root, mainFrame)
                setContentView(root)

                // Each selection builds a new fragment and replaces mainfr, while returning false
                // for unknown ids leaves that item unselected.
                binding.bottomNav.setOnItemSelectedListener { item ->
                    when (item.itemId) {
                        R.id.menu_home -> loadFragment(HomeFragment())
                        R.id.menu_history -> loadFragment(pintFragment("history"))
                        R.id.menu_new -> loadFragment(pintFragment("new"))
                        R.id.menu_best -> loadFragment(pintFragment("top"))
                        R.id.menu_menu -> loadFragment(MainFragmentSettings())
                        else -> return@setOnItemSelectedListener false
                    }
                    true
                }
                // Setting the selected item fires the listener above, so HomeFragment is loaded at
                // startup.
                binding.bottomNav.selectedItemId = R.id.menu_home


                // Reached only after the layout is in place; the missing-view path throws before
                // this line.
                prefs.write("last_launch_time", System.currentTimeMillis())
                return
            }
            missingId = R.id.mainfr
        }
        // A required child view is absent from the layout
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The shared pint screen of [sort], as a list or a grid by the view_mode preference.
     */
    private fun pintFragment(sort: String): Fragment =
        (if (prefs.prefs.getString("view_mode", "grid") == "list") ListFragment() else GridFragment()).also {
            // For example, menu_new produces sort "new" together with cat_id parsed from the
            // string resource.
            it.arguments = bundleOf("sort" to sort, "cat_id" to getString(R.string.cat_id).toInt())
        }

    /**
     * Not added to the back stack, so the back key does not step through earlier tabs and reaches
     * the double-press exit logic instead.
     */
    fun loadFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainfr, fragment)
            .commit()
    }

    /**
     * Clearing need_reload before restarting with the activity's own intent keeps the new instance
     * from restarting again.
     */
    val settingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (prefs.prefs.getBoolean("need_reload", false)) {
                prefs.write("need_reload", false)
                val restartIntent = intent
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                finish()
                startActivity(restartIntent)
            }
        }

}
