package com.meldetro.libnotif

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.meldetro.libutils.PrefsHelper

import java.util.concurrent.TimeUnit

class ScheduleMain(val context: Context) {
    var prefs: PrefsHelper = PrefsHelper(context)

    fun changeSchedule() {
        val notificationFrequency = prefs.prefs.getString("notification_period", "Weekly")!!

        // "None" (the settings tab's choice) stops the worker and removes the channel. Choosing
        // another setting later enqueues the work again, and NotifySend recreates the channel.
        if (notificationFrequency == "None") {
            WorkManager.getInstance(context).cancelAllWorkByTag("content_notification_tag")

            // In Android O and above, notification channels are NOT optional and must be created.
            // The channel is deleted when notifications are turned off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                ChannelDeleter.deleteChannel(notificationManager)
            }

            return
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The one-hour period is only a polling interval. NotifyWork checks elapsed time against
        // the chosen frequency.
        val notificationBuilder = PeriodicWorkRequest.Builder(NotifyWork::class.java, 1, TimeUnit.HOURS)
            .setConstraints(constraints)
            .addTag("content_notification_tag")

        val notificationWork = notificationBuilder.build()

        // The tag doubles as the unique work name. UPDATE changes an already scheduled request in
        // place rather than adding a second one.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("content_notification_tag", ExistingPeriodicWorkPolicy.UPDATE, notificationWork)
    }

}
