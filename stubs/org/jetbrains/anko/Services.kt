// Stand-in for Anko's Context.notificationManager (Anko is not served): the system's
// NotificationManager.
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
