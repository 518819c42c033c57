/*
 * Builds ads and queues each one's load with AdMobInitializer, so no ad request is made before
 * runAll.
 */
package com.ElmeRen.ads

import android.app.Activity

object AdFactory {

    /** Makes an ad whose load is queued until [AdMobInitializer.runAll]. */
    fun createAd(activity: Activity): Ad {
        val ad = Ad(activity)
        AdMobInitializer.enqueue { preloadOnly -> ad.load(preloadOnly) }
        return ad
    }
}
