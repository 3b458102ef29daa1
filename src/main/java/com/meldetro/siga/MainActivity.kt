/*
 * Runs the main screen, a ViewPager whose tabs depend on stored preferences, with settings always
 * last. onCreate initialises ConnMain, builds matching fragment and title lists, and restores the
 * selected tab. It also calls scheduleNotification when the last schedule is more than a week old.
 * A result for request code 20 reloads the pints of the fragment the pager currently shows. Back
 * must be pressed twice within two seconds to leave.
 */
package com.meldetro.siga

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import com.rantaz.sgquoteslife.R
import com.rantaz.sgquoteslife.databinding.ActivityMainBinding
import com.meldetro.libconn.ConnMain
import com.meldetro.libnotif.NotifyWork
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    lateinit var prefs: PrefsHelper
    val INTENT_PINT_CLICK = 20
    var offlineMode = false
    /**
     * True only in the two seconds after a first back press; a delayed post in onBackPressed
     * clears it.
     */
    var doubleBackToExitPressedOnce = false
    var favReselectedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pint database, as the library screens open it.
        ConnMain.connInit(this)
        prefs = PrefsHelper(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //show tab order depending on settings
        // offline tab at the first if mode offline activated
        offlineMode = prefs.read("mode_offline", false)
        val sortTop = prefs.read("sort_top", false)
        // The fragment list and tabList below are matched by index, so both must change together:
        // offline mode gives 3 pages, sort_top 5, otherwise 4.
        val fragmentList: List<Fragment> = if (offlineMode) {
            listOf(
                MainFragment.newInstance("offline"),
                MainFragment.newInstance("fav"),
                MainFragmentSettings()
            )
        } else {
            if (sortTop) listOf(
                MainFragment.newInstance("hot"),
                MainFragment.newInstance("new"),
                MainFragment.newInstance("fav"),
                MainFragment.newInstance("top"),
                MainFragmentSettings()
            )
            else listOf(
                MainFragment.newInstance("hot"),
                MainFragment.newInstance("new"),
                MainFragment.newInstance("fav"),
                MainFragmentSettings()
            )
        }

        val tabList =
            if (offlineMode) listOf("OFFLINE", "FAV", "SETTINGS") else
            if (sortTop) listOf("HOT", "NEW", "FAV", "TOP", "SETTINGS")
            else listOf("HOT", "NEW", "FAV", "SETTINGS")

        val adapterViewPager = MainTabAdapter(supportFragmentManager, fragmentList, tabList)
        binding.viewPager.adapter = adapterViewPager
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        val tabListener = onCreateTabListener(adapterViewPager, this)
        binding.tabLayout.addOnTabSelectedListener(tabListener)

        // An extra of 0 counts the same as no extra, so the saved tab is used instead, defaulting
        // to 1 (NEW, or FAV in offline mode).
        var selectedTab = intent.getIntExtra("SELECTED_TAB", 0)
        if (selectedTab == 0) selectedTab = prefs.read("SELECTED_TAB", 1)

        // getTabAt returns null for an index past the end, for example a saved 3 with offline
        // mode's three tabs, and then no tab is selected here.
        val tab = binding.tabLayout.getTabAt(selectedTab)
        tab?.select()

        // reschedule notifications when the last scheduling is older than a week
        val lastTime = prefs.read("last_schedule_time", 0L)
        // 24*7 is 168 hours; the work is enqueued again only when the stored schedule time is
        // older than that.
        if (StaticLib.ageHours(lastTime) > 24*7) {
            scheduleNotification()
        }
        Log.d("notify", "scheduleNotification")

        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val schedulerHour = calendar[Calendar.HOUR_OF_DAY]
        Log.d("schedulerHour", schedulerHour.toString())

        // evita di lanciare una notifica in certe fasce orarie
        var schedulerValue = false
        // Only hours 22 to 23 and 0 to 7 pass; then 12 hours must have passed since
        // last_launch_time, and Weekly needs 167 hours since the last notification, Daily 24.
        if (schedulerHour !in 8..21) {

            val lastNotificationTime = prefs.read("last_notification_time", 0L)
            val period = prefs.read("notification_period", "Weekly")
            val lastLaunchTime = prefs.read("last_launch_time", 0L)
            if (period != "Never" && StaticLib.ageHours(lastLaunchTime) >= 12) {

                if (period == "Weekly" && StaticLib.ageHours(lastNotificationTime) >= 24*7 -1) {
                    schedulerValue = true
                } else if (period == "Daily" && StaticLib.ageHours(lastNotificationTime) >= 24) {
                    schedulerValue = true
                }
            }
        }
        Log.d("schedulerValue", schedulerValue.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 20 is INTENT_PINT_CLICK; an index_error extra on an OK result shows its position in a
        // toast before the reload below.
        if (requestCode == INTENT_PINT_CLICK) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val indexError = data.getBooleanExtra("index_error", false)
                    if (indexError) {
                        val error = data.getIntExtra("position", 0)
                        val text = "Index error [$error], please try again."
                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Reloads the current tab's fragment for request 20 whatever the result code: the one that the
            // pager shows (restored after a recreation), not the list's unattached one.
            val fr = binding.viewPager.adapter as MainTabAdapter
            // instantiateItem is paired with finishUpdate, as the PagerAdapter contract requires,
            // so any transaction the adapter opens is completed.
            val item = fr.instantiateItem(binding.viewPager, binding.tabLayout.selectedTabPosition)
            fr.finishUpdate(binding.viewPager)
            // A settings page or a null repo skips the reload.
            if (item is MainFragment)
                item.repo?.getPintsBySort(reloadDatabaseCallback(item))
        }
    }

    override fun onBackPressed() {
        // A second press within 2000 ms goes to the dispatcher instead of showing the Snackbar
        // again.
        if (doubleBackToExitPressedOnce) {
            onBackPressedDispatcher.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Snackbar.make(binding.root, "Press BACK again to exit", Snackbar.LENGTH_SHORT).show()

        Handler().postDelayed({
            doubleBackToExitPressedOnce = false
        }, 2000)
    }

    fun reloadActivity() {
        // The same intent is reused, so extras such as SELECTED_TAB survive the restart.
        val intent = intent
        finish()
        startActivity(intent)
    }

    fun scheduleNotification() {

        val period = prefs.read("notification_period", "Weekly")
        // Only the exact value None cancels work tagged content_notification_tag and, on Android O
        // or later, deletes the channel; any other value enqueues work.
        if (period == "None") {
            //stop the ongoing scheduled notifications and delete notification channel
            WorkManager.getInstance(this).cancelAllWorkByTag("content_notification_tag")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                (this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).deleteNotificationChannel("content_notification_channel")

        } else {

            // toInt throws NumberFormatException if these string resources are not plain integers.
            val hour = getString(R.string.notification_schedule_hour).toInt()
            val day = getString(R.string.notification_schedule_day).toInt()

            // Notifications need a network connection
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // NotifyWork repeats about every 6 hours, and only while a network is connected.
            val work = PeriodicWorkRequestBuilder<NotifyWork>(6, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag("content_notification_tag")
                .build()

            // REPLACE cancels work already enqueued under this unique name, so repeated calls
            // leave one periodic chain.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "content_notification_work",
                ExistingPeriodicWorkPolicy.REPLACE, work
            )

            // Written only on this branch, so "None" leaves the last schedule time unchanged.
            prefs.write("last_schedule_time", System.currentTimeMillis())
        }
    }
}
