/*
 * Runs a short-lived started service that connects to Play Billing and lets LicenseHelper refresh
 * the license once the connection is ready. It then either schedules the next sale-notification
 * alarm or posts that notification, and stops itself. start() sends ACTION_REFRESH_SCHEDULE, and
 * the alarm it sets fires a PendingIntent back into this same service with
 * ACTION_SHOW_NOTIFICATION and the chosen discount as an extra. onStartCommand stores the action
 * and extra in fields that refresh() reads when a billing callback arrives. Posting a notification
 * clears the matching settings flag, so later schedules skip that discount.
 */
package com.BraleMex.license

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.CRFree.R
import com.BraleMex.NotificationHelper
import com.BraleMex.logic.CRApplication
import com.BraleMex.logic.Settings2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import org.jetbrains.anko.notificationManager
import java.util.Calendar
import java.util.Date

class LicenseService : Service(),
    BillingClientStateListener,
    PurchasesUpdatedListener {

    lateinit var settings: Settings2

    private lateinit var billingClient: BillingClient
    /**
     * Action of the latest start intent. While it is still empty, refresh() neither schedules nor
     * notifies and only stops the service.
     */
    private var action = ""
    /**
     * Set as a side effect of findDiscountDate and read right afterwards by scheduleAlarm. When
     * findDiscountDate returns null, it keeps its previous value.
     */
    private var currentDiscount = ""
    /**
     * lateinit, so showNotification throws if onStartCommand never received a non-null intent.
     */
    private lateinit var flagDiscountOfIntent: String

    companion object {

        private val ACTION_REFRESH_SCHEDULE = "ACTION_REFRESH_SCHEDULE"
        private val ACTION_SHOW_NOTIFICATION = "ACTION_SHOW_NOTIFICATION"

        private val EXTRA_DISCOUNT = "EXTRA_DISCOUNT"
        private val DISCOUNT_ONE = "DISCOUNT_ONE"
        private val DISCOUNT_TWO = "DISCOUNT_TWO"
        private val DISCOUNT_THREE = "DISCOUNT_THREE"

        /**
         * Every external start begins with a schedule refresh. The notification action only
         * arrives through the alarm.
         */
        fun start(context: Context) {
            val serviceIntent = Intent(context, LicenseService::class.java)
            serviceIntent.action = ACTION_REFRESH_SCHEDULE

            context.startService(serviceIntent)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only an OK setup refreshes the license, but refresh() runs on every outcome so the
        // service still stops when billing fails.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            LicenseHelper.INSTANCE.refreshLicense(billingClient)
        }

        refresh()
    }

    /**
     * Disconnects and purchase updates also call refresh(), so the stored action can run more than
     * once in one service lifetime.
     */
    override fun onBillingServiceDisconnected() = refresh()
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) = refresh()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        settings =
                Settings2(applicationContext)

        LicenseHelper.INSTANCE.initialize(applicationContext)

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        billingClient.endConnection()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val result = super.onStartCommand(intent, flags, startId)

        // A null intent leaves the fields from the previous start untouched.
        intent ?: return result

        // Every start intent must carry an action; a null action throws here.
        action = intent.action!!
        flagDiscountOfIntent = intent.getStringExtra(EXTRA_DISCOUNT) ?: ""

        return result
    }

    fun refresh() {
        val hasMessages =
                CRApplication.hasMessages()

        if (action == ACTION_REFRESH_SCHEDULE)
            scheduleAlarm(hasMessages)

        if (action == ACTION_SHOW_NOTIFICATION)
            showNotification()

        // One pass per start. Stopping triggers onDestroy, which ends the billing connection.
        stopService(Intent(applicationContext, LicenseService::class.java))
    }

    // Picks the discount to announce and the time its notification is due
    private fun findDiscountDate(): Date? {
        // The immediate cases win: being in the reminder window or past the week both return
        // "now". Otherwise the earlier future time is chosen. Example: reminder time already
        // passed, week end tomorrow, neither flag true → DISCOUNT_THREE at the week-end time.
        if (LicenseHelper.INSTANCE.isInReminderWindow(applicationContext)) {
            currentDiscount = DISCOUNT_TWO
            return Calendar.getInstance().time
        }

        if (LicenseHelper.INSTANCE.isWeekPassed(applicationContext)) {
            currentDiscount = DISCOUNT_THREE
            return Calendar.getInstance().time
        }

        val one = LicenseHelper.INSTANCE.getReminderTime(applicationContext)

        if (one > Calendar.getInstance().timeInMillis) {
            currentDiscount = DISCOUNT_TWO
            return Date(one)
        }

        val two = LicenseHelper.INSTANCE.getWeekEndTime(applicationContext)

        if (two > Calendar.getInstance().timeInMillis) {
            currentDiscount = DISCOUNT_THREE
            return Date(two)
        }

        // Reached only when both times have passed and neither helper check is true.
        return null
    }

    private fun scheduleAlarm(hasMessages: Boolean) {
        val am =
                getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(applicationContext, LicenseService::class.java)
        intent.action = ACTION_SHOW_NOTIFICATION

        val time = findDiscountDate()
        // The extra is added before getService, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with this one and its new extra.
        intent.putExtra(EXTRA_DISCOUNT, currentDiscount)

        val pi = PendingIntent.getService(applicationContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // Cancelling before the early return means a skipped schedule also removes the alarm set
        // by an earlier pass.
        am.cancel(pi)

        // No alarm while there are messages, when the chosen discount's push flag is off, or when
        // no time was found.
        if (hasMessages
            || currentDiscount == DISCOUNT_ONE && !settings.isPushDiscountOne
            || currentDiscount == DISCOUNT_TWO && !settings.isPushDiscountTwo
            || currentDiscount == DISCOUNT_THREE && !settings.isPushDiscountThree
            || time == null) return

        // From API 19 on, the alarm fires once at the exact time. Below that, it repeats daily
        // from that time.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(
                AlarmManager.RTC_WAKEUP,
                time.time,
                pi
            )
        } else {
            am.setRepeating(
                AlarmManager.RTC_WAKEUP,
                time.time,
                AlarmManager.INTERVAL_DAY,
                pi
            )
        }
    }

    private fun showNotification() {
        val notification =
            buildNotification()

        // The fixed id 10 makes each new sale notification replace the previous one.
        notificationManager.notify(10, notification)

        // Clearing the flag makes the skip check in scheduleAlarm drop this discount from now on.
        when (flagDiscountOfIntent) {
            DISCOUNT_ONE -> settings.isPushDiscountOne = false
            DISCOUNT_THREE -> settings.isPushDiscountThree = false
            DISCOUNT_TWO -> settings.isPushDiscountTwo = false
        }
    }

    private fun buildNotification(): Notification {
        val context = applicationContext
        val channelId =
                NotificationHelper.getChannelId(
                    context
                )

        val notificationBuilder =
                NotificationCompat
                    .Builder(context, channelId)

        notificationBuilder.setOngoing(true)
        // Auto-cancel removes the ongoing notification once the user taps it.
        notificationBuilder.setAutoCancel(true)

        val intent =
                Intent(context, LicenseActivity::class.java)

        // SINGLE_TOP reuses a LicenseActivity already on top instead of stacking another.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        val pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_rec_ok)
        notificationBuilder.setContentTitle(getString(R.string.title_sale))
        notificationBuilder.setContentText(getString(R.string.txt_Sale))
        notificationBuilder.setContentIntent(pi)

        return notificationBuilder.build()
    }
}
