/*
 * Wraps one interstitial ad whose unit id comes from resources. pause, resume and destroy only
 * flip flags that load checks, so they affect later loads, not an ad already requested.
 */
package com.ElmeRen.ads

import android.app.Activity
import com.CRFree.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * An interstitial ad of the free build. Its load waits in [AdMobInitializer]'s queue and is made
 * only when the queue runs out of preload-only mode, and only while the ad is neither paused nor
 * destroyed.
 */
class Ad(activity: Activity) {

    private val interstitialAd = InterstitialAd(activity).apply {
        setAdUnitId(activity.getString(R.string.MY_INTERSTITIAL_AD_UNIT_ID))
    }
    private var paused = false
    private var destroyed = false

    fun load(preloadOnly: Boolean) {
        // A paused ad skips this queued load, and it is not run again.
        if (!preloadOnly && !paused && !destroyed) interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun destroy() {
        destroyed = true
    }
}
