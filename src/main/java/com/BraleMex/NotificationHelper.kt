/*
 * Registers one low-importance notification channel and returns its id, so callers can post
 * notifications through it on Android O and later. createChannel always registers the channel.
 * getChannelId registers it only when the system has no channel with that id, then returns the
 * constant id on every API level. Re-registering an existing id with the same settings is
 * harmless.
 */
package com.BraleMex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.CRFree.R

object NotificationHelper {
    private const val CHANNEL_ID = "channel_01"

    private fun registerChannel(context: Context, notificationManager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.channel_name)
            val channelDescription = context.getString(R.string.channel_description)

            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.description = channelDescription
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun createChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        registerChannel(context, notificationManager)
    }

    fun getChannelId(context: Context): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, so on older releases nothing is registered and the id
        // is returned unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                registerChannel(context, notificationManager)
            }
        }
        return CHANNEL_ID
    }
}
