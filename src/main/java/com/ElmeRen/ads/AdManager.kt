package com.ElmeRen.ads

import android.view.View
import android.widget.LinearLayout
import com.CRFree.R
import com.ElmeRen.MainActivity
import com.ElmeRen.util.AppUtils
import com.google.android.gms.ads.c_2
import com.google.android.gms.ads.e_2
import com.google.android.gms.ads.f_2
import com.google.android.gms.ads.h_2
import com.google.android.gms.ads.l
import com.google.android.gms.ads.n

class AdManager(private val activity: MainActivity) {

    private var adView: h_2? = null
    private var adContainer: LinearLayout? = null
    private var interstitialAd: l? = null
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
        adView?.c()
    }

    fun resumeBanner() {
        // The paused flag set by hideAds keeps a hidden banner from calling d() until showAds
        // clears it.
        if (!paused) adView?.d()
    }

    fun destroyBanner() {
        // Returns early if setupBannerAd never ran, so calling this first or twice does nothing
        // harmful.
        val mAdView = adView ?: return
        try {
            mAdView.removeAllViews()
            mAdView.a()
        } catch (ignored: Exception) {}
    }

    fun initializeSdk() {
        n.a(activity, appId)
    }

    fun setupBannerAd() {
        adView = h_2(activity).apply {
            setAdUnitId(this@AdManager.adUnitId)
            setAdSize(f_2.g)
        }
        // Null if the current layout lacks this view, so the `!!` below would throw; the layout
        // must be set before this runs.
        adContainer = activity.findViewById(R.id.sl_llPlaceADView)

        // Vertical margins of 5 around the banner container
        try {
            (adContainer?.layoutParams as LinearLayout.LayoutParams).let { lp ->
                com.BraleMex.AppUtils.INSTANCE.dpToPx(5f, activity).let { m ->
                    lp.setMargins(0, m, 0, m)
                }
            }
        } catch (e: Exception) {
            // A cast failure here skips the margins but still adds the banner.
            e.printStackTrace()
        }

        adContainer!!.addView(adView)
        adView!!.b(e_2.a().d())
    }

    fun setupInterstitialAd() {
        interstitialAd = l(activity).apply {
            e(activity.getString(R.string.MY_INTERSTITIAL_AD_UNIT_ID))
        }
        // interstitialAd must be assigned before this, since loading dereferences it with `!!`.
        loadInterstitialAd()
        interstitialAd!!.c(object : c_2() {
            // Each time a() fires, a new request is issued, reusing the same instance.
            override fun a() {
                loadInterstitialAd()
            }
        })
    }

    private fun loadInterstitialAd() {
        interstitialAd!!.b(e_2.a().d())
    }
}
