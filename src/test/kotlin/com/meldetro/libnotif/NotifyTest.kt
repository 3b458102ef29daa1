/*
 * Tests content notifications from NotifyWork through WorkManager: local time, period, last launch
 * and last notification time are set up, the work is run, and the shadow NotificationManager is
 * counted. One test goes through ScheduleMain's scheduling, the notification's tap intent and
 * cancellation. The others run the worker as a one-off request against a table of hour windows and
 * period thresholds, then check that nothing is posted when the newest server pints are already
 * stored. prepare replaces the JVM default time zone, so tearDown puts the saved zone back.
 */
package com.meldetro.libnotif

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meldetro.libconn.model.Pint
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AppTestSupport
import com.meldetro.siga.SigaActivity
import com.raizlabs.android.dbflow.kotlinextensions.save
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * A getter, so the WorkManager instance is looked up on each use rather than once when the
     * test object is built.
     */
    private val work get() = WorkManager.getInstance(app)
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        AppTestSupport.setUp()
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Counts every notification posted so far; tests reset it with cancelAll.
     */
    private fun posted() = shadowOf(manager).allNotifications.size

    /** Local time [hour]:30; the period; the last launch and notification [launchAge] and [notifyAge] hours and a minute ago. */
    private fun prepare(hour: Int, period: String, launchAge: Int, notifyAge: Int) {
        val now = System.currentTimeMillis()
        // The zone offset is hour:30 minus the UTC time of day. For example, at 10:00 UTC
        // (36,000,000 ms) and hour 12, 45,000,000 − 36,000,000 gives +2:30, so local time is
        // 12:30.
        TimeZone.setDefault(SimpleTimeZone(((hour * 60 + 30) * 60000L - now % 86400000).toInt(), "T"))
        PrefsHelper(app).run {
            write("notification_period", period)
            // The extra minute puts each age just past the whole hours named, for example 23 h 1
            // min for 23.
            write("last_launch_time", now - launchAge * 3600000L - 60000)
            write("last_notification_time", now - notifyAge * 3600000L - 60000)
        }
    }

    private fun runWork() {
        // A one-off request without constraints lets the worker's own checks decide whether
        // anything is posted; success of the run does not mean a notification was posted.
        val request = OneTimeWorkRequest.from(NotifyWork::class.java)
        work.enqueue(request)
        assertTrue(AppTestSupport.waitFor { work.getWorkInfoById(request.id).get().state == WorkInfo.State.SUCCEEDED })
    }

    @Test
    fun scheduledWorkNotifiesAndTheTapOpensSigaActivity() {
        prepare(12, "Daily", 12, 23)
        // A validated network, the work's constraint.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // Schedules the unique work; the network set up above lets it run, and it is expected to
        // post exactly one notification.
        ScheduleMain(app).changeSchedule()
        assertTrue(AppTestSupport.waitFor { posted() == 1 })
        val tap = shadowOf(shadowOf(manager).allNotifications[0].contentIntent).savedIntent
        assertEquals(SigaActivity::class.java.name, tap.component!!.className)
        // Tapping the notification must open SigaActivity with notification_open_new set.
        assertTrue(tap.getBooleanExtra("notification_open_new", false))

        PrefsHelper(app).write("notification_period", "None")
        // Period "None" must cancel the unique work and delete the notification channel.
        ScheduleMain(app).changeSchedule()
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("content_notification_tag").get()[0].state)
        assertNull(manager.getNotificationChannel("content_notification_channel"))
    }

    @Test
    fun aNewInstallIsNotifiedOnceItsFirstLaunchIsOldEnough() {
        prepare(12, "Monthly", 12, 0)
        // Without a last-notification time, a Monthly period still notifies once the first launch
        // is 12 hours old.
        PrefsHelper(app).prefs.edit().remove("last_notification_time").commit()
        runWork()
        assertTrue(AppTestSupport.waitFor { posted() == 1 })
    }

    @Test
    fun notifiesInTheHourWindowAfterThePeriodWhenTheServerHasNewPints() {
        // Expected (1 = notified), local hour, period, hours since the last launch and notification.
        for (case in listOf("1 8 Daily 12 23", "1 21 Weekly 12 167", "1 15 Every_2_Days 12 47",
                "0 7 Daily 12 23", "0 22 Daily 12 23", "0 12 Daily 11 23", "0 12 Daily 12 22", "0 12 Weekly 12 166",
                "0 12 Every_2_Days 12 46", "1 12 Monthly 12 719", "0 12 Monthly 12 718", "0 12 None 99 999")) {
            // Five space-separated fields; underscores are turned back into spaces, so
            // "Every_2_Days" becomes "Every 2 Days".
            val (expected, hour, period, launch, notify) = case.split(" ")
            // Hours 8 and 21 notify, 7 and 22 do not. A launch 11 hours ago blocks, 12 allows. The
            // notify age must reach 23 h for Daily, 47 for every two days, 167 for Weekly and 719
            // for Monthly, each with one hour less failing. None never notifies.
            prepare(hour.toInt(), period.replace('_', ' '), launch.toInt(), notify.toInt())
            runWork()
            val end = System.currentTimeMillis() + 700
            // The result of waitFor is ignored, so a case that should post nothing still gets up
            // to 700 ms to post wrongly.
            AppTestSupport.waitFor { posted() > 0 || System.currentTimeMillis() > end }
            assertEquals(case, expected.toInt(), posted())
            manager.cancelAll()
        }
        // The server's two newest pints are stored already: nothing new.
        prepare(12, "Daily", 12, 23)
        // With 36 and 35 stored, the run waits a full second and must post nothing.
        Pint(id = 36).save()
        Pint(id = 35).save()
        runWork()
        val end = System.currentTimeMillis() + 1000
        AppTestSupport.waitFor { System.currentTimeMillis() > end }
        assertEquals(0, posted())
    }
}
