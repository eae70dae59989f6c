/*
 * Puts the given context, which must be a Service, into the foreground with an ongoing
 * notification on its own floating-window channel. The isForeground flag makes later calls return
 * at once, and nothing in this class sets it back to false.
 */
package overlay

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import app.channel.WindowCompat
import com.example.qingcheng.R

/** Keeps the floating window's service in the foreground while the window shows. */
class ForegroundNotifier(val service: Context) {
    var isForeground = false

    /**
     * The channel is created and the notification built before the cast to Service, so a context
     * that is not a Service fails there with ClassCastException and isForeground stays false.
     */
    fun startForeground() {
        if (isForeground) return
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            WindowCompat.createNamedChannel(CHANNEL_ID, service.getString(R.string.floating_channel_name)),
        )
        val notification = Notification.Builder(service, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(service.getString(R.string.floating_window_showing))
            .setOngoing(true)
            .build()
        (service as Service).startForeground(NOTIFICATION_ID, notification)
        isForeground = true
    }

    companion object {
        const val CHANNEL_ID = "floating_window"
        const val NOTIFICATION_ID = 1002
    }
}
