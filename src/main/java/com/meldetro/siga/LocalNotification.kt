package com.meldetro.siga

import android.content.Context
import androidx.work.WorkManager
import com.meldetro.libnotif.ScheduleMain

/**
 * Registers or cancels the content notification work for the period chosen in the settings tab.
 */
object LocalNotification {
    fun register(context: Context) {
        ScheduleMain(context).changeSchedule()
    }

    fun cancelALL(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("content_notification_tag")
    }
}
