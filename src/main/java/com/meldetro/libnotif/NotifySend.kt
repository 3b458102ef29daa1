/*
 * Posts one "new content" notification that opens one of two activities, chosen by the app_id
 * resource. On Android O and later, it registers a high-importance channel with lights, vibration
 * and sound before posting. It stores the post time under the key NotifyWork reads to decide when
 * the next notification is due. Every post uses id 10, so a new one replaces any still showing.
 */
package com.meldetro.libnotif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.rantaz.sgquoteslife.R
import com.meldetro.caga.CagaActivity
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.SigaActivity

class NotifySend(val context: Context) {
    val prefs: PrefsHelper = PrefsHelper(context)

    fun newContentAvailable() {
        // Take Us Somewhere
        var notifyIntent = Intent(context, SigaActivity::class.java)
        // An app_id of 0 keeps SigaActivity, and any other value switches to CagaActivity. toInt
        // throws if the string resource is not numeric.
        if (context.getString(R.string.app_id).toInt() != 0) {
            notifyIntent = Intent(context, CagaActivity::class.java)
        }
        notifyIntent.putExtra("notification_open_new", true)
        // NEW_TASK is needed because context may not be an activity. CLEAR_TASK makes the target
        // start as the only activity in a fresh task.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Build Notification
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title: String = context.getString(R.string.notification_title)
        val bodyMsg: String = context.getString(R.string.notification_subtitle)
        val androidVersion = Build.VERSION.SDK_INT
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
        // refreshes its extras instead of creating another.
        val notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notifyBuilder = NotificationCompat.Builder(context, "content_notification_channel")
            .setSmallIcon(R.drawable.ic_fiber_new)
            .setContentTitle(title)
            .setContentText(bodyMsg)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(notifyPendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // Channels exist only from Android O. Once created, a channel keeps its importance, sound
        // and vibration, so re-creating it here does not change them for users.
        if (androidVersion >= Build.VERSION_CODES.O) {
            notifyBuilder.setChannelId("content_notification_channel")

            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val nAttr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
            val notificationChannel = NotificationChannel("content_notification_channel", "New Content", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notificationChannel.setSound(soundUri, nAttr)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // This is written before posting. NotifyWork measures the hours since this timestamp
        // against the chosen period.
        prefs.write("last_notification_time", System.currentTimeMillis())
        notificationManager.notify(10, notifyBuilder.build())
    }

}
