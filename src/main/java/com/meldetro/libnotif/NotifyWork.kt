package com.meldetro.libnotif

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib

import java.util.Calendar
import java.util.Date

class NotifyWork(context: Context, params: WorkerParameters) : Worker(context, params) {
    lateinit var prefs: PrefsHelper
    lateinit var repo: PintRepository

    override fun doWork(): Result {
        ConnMain.connInit(applicationContext)
        prefs = PrefsHelper(applicationContext)

        Log.w("NOTIFY_WORK", "SCHEDULED WORK RUNNING")

        val appId = prefs.context.getString(R.string.app_id).toInt()
        val catId = prefs.context.getString(R.string.cat_id).toInt()
        repo = PintRepository(appId, catId, "new")

        repo.usercode = prefs.getUsercode()
        // Two items are enough to tell whether anything new exists.
        repo.serverPerPage = 2 // Download 2 items
        repo.localLimit = 2
        repo.localPrevTreshold = 0

        // Decide Whether To Notify User Or Not
        var init = false

        val cal = Calendar.getInstance()
        cal.time = Date()
        val currentHour = cal.get(Calendar.HOUR_OF_DAY)
        // Covers local hours 8 through 21 inclusive, so checks can run until 21:59.
        if (currentHour in 8..21) { // 8AM - 9PM
            // A missing key (no notification yet) reads as 0, so a new install counts as due.
            val lastNotificationTime = prefs.prefs.getLong("last_notification_time", 0L)
            val notificationFrequency = prefs.prefs.getString("notification_period", "Weekly")!!
            val lastLaunchTime = prefs.prefs.getLong("last_launch_time", System.currentTimeMillis())

            // Only proceeds when the app has not been launched for at least 12 hours.
            if (notificationFrequency != "None" && StaticLib.ageHours(lastLaunchTime) >= 12 ) {
                val notifyTime = StaticLib.ageHours(lastNotificationTime)
                // Each threshold is one hour under its period (7 × 24 = 168, giving 167; a month is
                // 30 days), so an hourly run that arrives slightly early still qualifies. Any other
                // frequency string leaves init false.
                init = (notificationFrequency == "Monthly" && notifyTime >= 719) ||
                        (notificationFrequency == "Weekly" && notifyTime >= 167) ||
                        (notificationFrequency == "Daily" && notifyTime >= 23) ||
                        (notificationFrequency == "Every 2 Days" && notifyTime >= 47)
            }
        }

        if (!init) return Result.success()

        repo.checkNewContent { newItems ->
            Log.d("NOTIFY_CNT", newItems.toString())

            if (newItems > 0) NotifySend(applicationContext).newContentAvailable()
        }

        return Result.success()
    }
}
