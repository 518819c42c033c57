/*
 * Collects ad tasks in one process-wide list and runs them only when runAll is called.
 */
package com.ElmeRen.ads

import android.content.Context
import com.CRFree.R
import com.google.android.gms.ads.MobileAds

/**
 * Queues the ad work of the free build. [runAll] runs and empties the queue, handing each piece
 * the preload-only mode set last: in that mode (paid) the SDK is started but no ad is requested.
 */
object AdMobInitializer {

    private val queue = ArrayList<(Boolean) -> Unit>()
    var preloadOnly = false

    fun initialize(context: Context) {
        val appContext = context.applicationContext
        // This lambda ignores the mode flag, so the SDK is started even in preload-only mode.
        enqueue { MobileAds.initialize(appContext, appContext.getString(R.string.MY_ADMOB_APP_ID)) }
    }

    fun enqueue(work: (Boolean) -> Unit) {
        queue.add(work)
    }

    fun runAll() {
        // The queue is copied and cleared before running, so work that a task enqueues waits for
        // the next runAll instead of running now.
        val work = ArrayList(queue)
        queue.clear()
        work.forEach { it(preloadOnly) }
    }
}
