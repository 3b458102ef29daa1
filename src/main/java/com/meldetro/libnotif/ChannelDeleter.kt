/*
 * Removes the channel that NotifySend creates, matched by the same channel id string.
 */
package com.meldetro.libnotif

import android.app.NotificationManager

object ChannelDeleter {
    fun deleteChannel(notificationManager: NotificationManager) {
        notificationManager.deleteNotificationChannel("content_notification_channel")
    }
}
