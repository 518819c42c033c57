/*
 * Manages MainActivity's banner and interstitial ads, and setupAds must run first. It initializes
 * the SDK with the app id, puts a smart banner in the sl_llPlaceADView container and starts
 * loading it, then creates an interstitial that reloads after every close. The other methods show
 * or hide the container and pause, resume or destroy the banner. They use safe calls, so they do
 * nothing before setupBannerAd has run. The paused flag links hideAds and showAds to resumeBanner.
 */
package com.ElmeRen.ads

import android.view.View
import android.widget.LinearLayout
import com.CRFree.R
import com.ElmeRen.MainActivity
import com.ElmeRen.util.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class AdManager(private val activity: MainActivity) {

    private var adView: AdView? = null
    private var adContainer: LinearLayout? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Both ids are read from resources in the constructor, so they are fixed for the life of this
     * manager.
     */
    private val adUnitId = activity.getString(R.string.MY_AD_UNIT_ID)
    private val appId = activity.getString(R.string.MY_ADMOB_APP_ID)
    private var paused = false

    fun setupAds() {
        initializeSdk()
        setupBannerAd()
        setupInterstitialAd()
    }

    fun hideAds() {
        paused = true
        adContainer?.visibility = View.GONE
    }

    fun showAds() {
        paused = false
        adContainer?.visibility = View.VISIBLE
    }

    fun pauseBanner() {
        adView?.pause()
    }

    fun resumeBanner() {
        // The paused flag set by hideAds keeps a hidden banner from calling resume() until showAds
        // clears it.
        if (!paused) adView?.resume()
    }

    fun destroyBanner() {
        // Returns quietly if the banner was never created, and any exception during teardown is
        // swallowed so this call cannot throw.
        val mAdView = adView ?: return
        try {
            mAdView.removeAllViews()
            mAdView.destroy()
        } catch (ignored: Exception) {}
    }

    fun initializeSdk() {
        MobileAds.initialize(activity, appId)
    }

    fun setupBannerAd() {
        adView = AdView(activity).apply {
            setAdUnitId(this@AdManager.adUnitId)
            setAdSize(AdSize.SMART_BANNER)
        }
        adContainer = activity.findViewById(R.id.sl_llPlaceADView)

        // Vertical margins of 5 around the banner container
        try {
            (adContainer?.layoutParams as LinearLayout.LayoutParams).let { lp ->
                com.BraleMex.AppUtils.INSTANCE.dpToPx(5f, activity).let { m ->
                    lp.setMargins(0, m, 0, m)
                }
            }
        } catch (e: Exception) {
            // If the container's params are not LinearLayout params, the error is only logged and
            // the banner is still added, without margins.
            e.printStackTrace()
        }

        // Throws if the activity's layout has no view with that id, since findViewById then
        // returned null.
        adContainer!!.addView(adView)
        adView!!.loadAd(AdRequest.Builder().build())
    }

    fun setupInterstitialAd() {
        interstitialAd = InterstitialAd(activity).apply {
            setAdUnitId(activity.getString(R.string.MY_INTERSTITIAL_AD_UNIT_ID))
        }
        loadInterstitialAd()
        interstitialAd!!.setAdListener(object : AdListener() {
            // Each time onAdClosed() fires, a new request is issued, reusing the same instance.
            override fun onAdClosed() {
                loadInterstitialAd()
            }
        })
    }

    private fun loadInterstitialAd() {
        interstitialAd!!.loadAd(AdRequest.Builder().build())
    }
}
