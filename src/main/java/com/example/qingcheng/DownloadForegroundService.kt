/*
 * Runs as a started foreground service that shows an ongoing notification. Each start command
 * recreates the notification channel and posts the notification again under the same id.
 * Destroying the service removes the notification.
 */
package com.example.qingcheng

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.channel.WindowCompat

/** Keeps downloads running in the foreground while Dart asks for it. */
class DownloadForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before a notification that names it is posted. Creating a channel
        // id that already exists only updates it.
        manager.createNotificationChannel(
            WindowCompat.createNamedChannel(CHANNEL_ID, getString(R.string.download_channel_name)),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.download_running))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // If the system kills the service it is not restarted, so a new start has to come from the
        // app.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "download_foreground"
        const val NOTIFICATION_ID = 1001
    }
}
