/*
 * Posts and cancels a single ongoing notification under one fixed id, so a repeat post replaces
 * the earlier one. addOngoingNotification first registers a low-importance channel named after the
 * app. It then builds an ongoing notification whose tap starts StopwatchActivity with the caller's
 * action set on the intent. removeNotification cancels by that same id.
 */
package com.samsung.android.watch.stopwatch.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.activity.StopwatchActivity

/**
 * The ongoing notification shown while the stopwatch runs with its activity in the background;
 * tapping it opens the stopwatch again.
 */
class StopwatchOngoingNotification {
    companion object {
        private const val CHANNEL_ID = "stopwatch_ongoing"
        private const val NOTIFICATION_ID = 1

        fun addOngoingNotification(context: Context, action: String) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val appName = context.getString(R.string.app_name_stopwatch)
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every post is harmless.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW)
            )
            val intent = Intent(context, StopwatchActivity::class.java).setAction(action)
            // setOngoing keeps the user from swiping the notification away, so it stays until
            // removeNotification cancels NOTIFICATION_ID.
            val notification = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stopwatch_complication)
                .setContentTitle(appName)
                .setOngoing(true)
                .setContentIntent(
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .build()
            manager.notify(NOTIFICATION_ID, notification)
        }

        fun removeNotification(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(NOTIFICATION_ID)
        }
    }
}
