/*
 * Runs the premium-license screen on the Play Billing library. onCreate opens a BillingClient
 * connection; once setup reports OK, the fragment queries one-time and subscription product
 * details, refreshes the license through LicenseHelper and redraws. The two detail lists are
 * filled by separate async callbacks. Each time it runs, updateUi re-reads both lists plus the
 * premium, reminder-window and week-passed flags to decide which offer to show. Taps on the four
 * purchase buttons go through onPurchaseClick, which maps each button to a SKU and launches the
 * billing flow; results return through purchaseUpdateListener, which hands them to LicenseHelper
 * and then redraws.
 */
package com.BraleMex.license

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.CRFree.R
import com.BraleMex.ToastUtils
import com.BraleMex.logic.CRApplication
import com.BraleMex.logic.CallUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import helper.billing.sku.SkuLookup

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout

/**
 * The fragment is itself the click listener for the three subscription buttons and the purchase
 * button, so onClick receives the tapped view and onPurchaseClick routes it by id.
 */
class LicenseActivityFragmentNew : Fragment(), View.OnClickListener {

    /**
     * First set in onCreate and replaced by every startBillingConnection call, so isBillingReady,
     * the launches and the listener all use the most recently built client.
     */
    private lateinit var billingClient: BillingClient

    private lateinit var subscription1Button: Button
    private lateinit var subscription2Button: Button
    private lateinit var subscription3Button: Button
    private lateinit var subscription1Title: TextView
    private lateinit var subscription2Title: TextView
    private lateinit var subscription3Title: TextView
    private lateinit var subscription1OldTitle: TextView
    private lateinit var subscription3OldTitle: TextView
    private lateinit var infoPremium: TextView
    private lateinit var purchaseButton: Button
    private lateinit var purchaseTitle: TextView
    private lateinit var purchaseOldTitle: TextView
    private lateinit var saleTitle: TextView
    private lateinit var handler: Handler

    /**
     * Details from the last successful one-time-product query; null until an OK response arrives,
     * and a later failed query keeps the previous list.
     */
    private var inAppDetails: List<SkuDetails>? = null
    /**
     * Same rule as inAppDetails, for the subscription query.
     */
    private var subsDetails: List<SkuDetails>? = null

    val TAG = "BillingNewVersion"

    /**
     * Receives purchase results for flows launched from this client; LicenseHelper processes them
     * with the current billingClient and then calls updateUi so the premium state and offers
     * redraw.
     */
    private val purchaseUpdateListener: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        LicenseHelper.INSTANCE.onPurchasesUpdated(billingClient, billingResult, purchases) { updateUi() }
    }

    /**
     * Looks up and wires every view from content_license, and the !! makes a missing id fail here
     * rather than later. Must run before updateUi, which writes to all of these lateinit fields.
     */
    private fun bindViews(view: View) {
        subscription1Button = view.findViewById<Button>(R.id.subscription1)!!
        subscription1Button.setOnClickListener(this)
        subscription2Button = view.findViewById<Button>(R.id.subscription2)!!
        subscription2Button.setOnClickListener(this)
        subscription3Button = view.findViewById<Button>(R.id.subscription3)!!
        subscription3Button.setOnClickListener(this)
        subscription1Title = view.findViewById<TextView>(R.id.titleSubscription1)!!
        subscription2Title = view.findViewById<TextView>(R.id.titleSubscription2)!!
        subscription3Title = view.findViewById<TextView>(R.id.titleSubscription3)!!
        infoPremium = view.findViewById<TextView>(R.id.infoPremium)!!
        purchaseButton = view.findViewById<Button>(R.id.purchase)!!
        purchaseButton.setOnClickListener(this)
        purchaseTitle = view.findViewById<TextView>(R.id.title_purchase)!!
        purchaseOldTitle = view.findViewById<TextView>(R.id.title_purchase_old)!!
        // Old-price labels are drawn struck through; OR-ing keeps any paint flags the layout
        // already set.
        purchaseOldTitle.paintFlags =
            purchaseOldTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        saleTitle = view.findViewById<TextView>(R.id.title_sale)!!
        subscription1OldTitle = view.findViewById<TextView>(R.id.titleSubscription1Old)!!
        subscription1OldTitle.paintFlags =
            subscription1OldTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        subscription3OldTitle = view.findViewById<TextView>(R.id.titleSubscription3Old)!!
        subscription3OldTitle.paintFlags =
            subscription3OldTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // The two-argument fromHtml exists from API 24; older devices fall back to the deprecated
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            infoPremium.text = Html.fromHtml(
                getString(R.string.info_premium),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            @Suppress("DEPRECATION")
            infoPremium.text = Html.fromHtml(getString(R.string.info_premium))
        }
    }

    /**
     * Fires two independent async queries, one for the three one-time products and one for the
     * three subscriptions. Their callbacks can arrive in either order and each calls updateUi, so
     * the screen may briefly show only one product type's prices.
     */
    fun querySkuDetails() {
        val skuList = arrayListOf(
            LicenseHelper.INSTANCE.purchaseSelfServer,
            LicenseHelper.INSTANCE.purchaseLifelong,
            LicenseHelper.INSTANCE.purchaseLifelongSale

        )
        val skuListSubs = arrayListOf(
            LicenseHelper.INSTANCE.subscription3,
            LicenseHelper.INSTANCE.subscription2,
            LicenseHelper.INSTANCE.subscription1
        )

        // The type strings select which product catalog each query searches, so each SKU must be
        // listed under its own type.
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList)
        params.setType("inapp")

        val paramsSubs = SkuDetailsParams.newBuilder()
        paramsSubs.setSkusList(skuListSubs)
        paramsSubs.setType("subs")

        billingClient.querySkuDetailsAsync(params.build(), this::onInAppDetailsResponse)
        billingClient.querySkuDetailsAsync(paramsSubs.build(), this::onSubsDetailsResponse)
    }

    /**
     * Prices arrive in micros, millionths of the currency unit: 4_990_000 micros becomes 4.99.
     */
    private fun microsToUnits(price: Float): Float {
        return price / 1000_000
    }

    private val updateRunnable = object : Runnable {
        override fun run() {
            updateSaleTimer()

            handler.postDelayed(this, 1000)
        }
    }

    private fun updateSaleTimer() {
        val remainingMillis = LicenseHelper.INSTANCE.getRemainingReminderTime(context!!)
        val timeFormat = CallUtils.formatElapsedTime(remainingMillis, context)
        saleTitle.text = getString(R.string.title_sale_for_timer, timeFormat)
    }

    /**
     * Builds a fresh client on every call rather than reconnecting the old one.
     * LicenseHelper.initialize runs before startConnection, so it has been called before any setup
     * or purchase callback reaches LicenseHelper.
     */
    private fun startBillingConnection() {
        val builder = BillingClient.newBuilder(requireContext())
        builder.setListener(purchaseUpdateListener)
        builder.enablePendingPurchases()
        billingClient = builder.build()
        LicenseHelper.INSTANCE.initialize(requireContext())

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup triggers the detail queries, the license refresh and a redraw.
                // Any other code leaves the screen as it was, and the client stays not ready, so
                // the next purchase tap starts a new connection.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                    LicenseHelper.INSTANCE.refreshLicense(billingClient)
                    updateUi()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Premium state is read from CRApplication.hasMessages on every call rather than cached, so
     * each updateUi reflects its current value.
     */
    private fun isPremium() = CRApplication.hasMessages()

    /**
     * Stores the one-time-product details only on OK. Each other listed code shows a toast and
     * leaves inAppDetails unchanged; codes not listed do nothing. updateUi runs in every case, so
     * a failed query still redraws from the prior lists.
     */
    private fun onInAppDetailsResponse(billingResult: BillingResult, details: List<SkuDetails>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                ToastUtils.showToast(this, "The request has reached the maximum timeout before Google Play responds.")
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                ToastUtils.showToast(
                    this,
                    "Requested feature is not supported by Play Store on the current device."
                )
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                ToastUtils.showToast(
                    this,
                    "Play Store service is not connected now - potentially transient state."
                )
            }

            BillingClient.BillingResponseCode.OK -> {
                inAppDetails = details
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                ToastUtils.showToast(this, "User pressed back or canceled a dialog.")
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                ToastUtils.showToast(this, "Network connection is down.")
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                ToastUtils.showToast(
                    this,
                    "Billing API version is not supported for the type requested."
                )
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                ToastUtils.showToast(this, "Requested product is not available for purchase.")
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                ToastUtils.showToast(this, "Invalid arguments provided to the API.")
            }

            BillingClient.BillingResponseCode.ERROR -> {
                ToastUtils.showToast(this, "Fatal error during the API action.")
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                ToastUtils.showToast(this, "Failure to purchase since item is already owned.")
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                ToastUtils.showToast(this, "Failure to consume since item is not owned.")
            }
        }

        updateUi()
    }

    /**
     * Mirrors onInAppDetailsResponse for the subscription query, writing to subsDetails instead.
     */
    private fun onSubsDetailsResponse(billingResult: BillingResult, details: List<SkuDetails>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                ToastUtils.showToast(this, "The request has reached the maximum timeout before Google Play responds.")
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                ToastUtils.showToast(
                    this,
                    "Requested feature is not supported by Play Store on the current device."
                )
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                ToastUtils.showToast(
                    this,
                    "Play Store service is not connected now - potentially transient state."
                )
            }

            BillingClient.BillingResponseCode.OK -> {
                subsDetails = details
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                ToastUtils.showToast(this, "User pressed back or canceled a dialog.")
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                ToastUtils.showToast(this, "Network connection is down.")
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                ToastUtils.showToast(
                    this,
                    "Billing API version is not supported for the type requested."
                )
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                ToastUtils.showToast(this, "Requested product is not available for purchase.")
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                ToastUtils.showToast(this, "Invalid arguments provided to the API.")
            }

            BillingClient.BillingResponseCode.ERROR -> {
                ToastUtils.showToast(this, "Fatal error during the API action.")
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                ToastUtils.showToast(this, "Failure to purchase since item is already owned.")
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                ToastUtils.showToast(this, "Failure to consume since item is not owned.")
            }
        }

        updateUi()
    }

    /**
     * isReady is false before setup finishes and after endConnection, which makes onPurchaseClick
     * reconnect instead of launching.
     */
    private fun isBillingReady(): Boolean = billingClient.isReady

    /**
     * Opens the purchase sheet for the given product. The response code is read and dropped here;
     * the purchase outcome reaches this fragment through purchaseUpdateListener.
     */
    private fun launchPurchaseFlow(s: SkuDetails) {
        val purchaseParams1 = BillingFlowParams.newBuilder()
                .setSkuDetails(s)
                .build()
        billingClient.launchBillingFlow(requireActivity(), purchaseParams1).responseCode
    }

    /**
     * Same launch as launchPurchaseFlow; the SkuDetails passed in carries the product type, so
     * this one path serves subscriptions as well.
     */
    private fun launchSubscriptionFlow(subsDetails: SkuDetails) {
        val purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(subsDetails)
                .build()
        billingClient.launchBillingFlow(requireActivity(), purchaseParams).responseCode
    }

    /**
     * Recomputes every offer view from current state, so it can run after each query, setup or
     * purchase callback without remembering what it last drew. It needs bindViews to have run
     * first.
     */
    private fun updateUi() {
        val title = if (isPremium()) {
            infoPremium.visibility = View.GONE
            getString(R.string.premium_account_activated)
        } else {
            infoPremium.visibility = View.VISIBLE
            getString(R.string.activate_premium_account)
        }
        setToolbarTitle(title)

        // Each lookup is checked for null before its price is written below, and a null lookup
        // leaves that label with its earlier text.
        val purchaseLifelong = SkuLookup.findBySku(inAppDetails, LicenseHelper.INSTANCE.purchaseLifelong)
        val purchaseLifelongSale = SkuLookup.findBySku(inAppDetails, LicenseHelper.INSTANCE.purchaseLifelongSale)
        // The local numbered 1 holds the SKU under LicenseHelper.INSTANCE.subscription3, and the
        // local numbered 3 holds the SKU under subscription1. onPurchaseClick uses the same
        // pairing, so the subscription1 button buys the SKU whose price its title shows.
        val purchaseSubscription1 = SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription3)
        val purchaseSubscription2 = SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription2)
        val purchaseSubscription3 = SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription1)

        // The sale offer is shown to non-premium users inside the reminder window, or once the week has passed
        if ((isPremium() || !LicenseHelper.INSTANCE.isInReminderWindow(context!!))
            && !LicenseHelper.INSTANCE.isWeekPassed(context!!)
        ) {
            // This branch runs when the week has not passed and the user is either premium or
            // outside the reminder window. A non-premium user outside the window sees the three
            // subscriptions; a premium user sees no offers. A non-premium user inside the window,
            // or anyone once the week has passed, takes the else branch instead.
            if (!isPremium()) {
                saleTitle.visibility = View.GONE
                purchaseTitle.visibility = View.GONE
                purchaseButton.visibility = View.GONE
                purchaseOldTitle.visibility = View.GONE
                subscription1OldTitle.visibility = View.GONE
                subscription3OldTitle.visibility = View.GONE
                subscription1Title.visibility = View.VISIBLE
                subscription1Button.visibility = View.VISIBLE
                // Title and button show the same price in two forms: the title passes the Float
                // and currency code as separate format arguments, while the button gets one
                // pre-joined string such as 4.99 USD.
                if (purchaseSubscription1 != null) {
                    subscription1Title.text = getString(
                        R.string.title_subscription1,
                        microsToUnits(purchaseSubscription1.priceAmountMicros.toFloat()),
                        purchaseSubscription1.priceCurrencyCode
                    )
                    subscription1Button.text = getString(
                        R.string.button_subscription_1,
                        microsToUnits(purchaseSubscription1.priceAmountMicros.toFloat()).toString() + " " + purchaseSubscription1.priceCurrencyCode
                    )
                }
                subscription2Title.visibility = View.VISIBLE
                subscription2Button.visibility = View.VISIBLE
                if (purchaseSubscription2 != null) {
                    // The title shows the full price divided by 6: 29_990_000 micros gives 29.99 /
                    // 6 ≈ 4.998, printed at whatever precision title_subscription2 specifies. The
                    // button below shows the undivided 29.99.
                    subscription2Title.text = String.format(
                        getString(R.string.title_subscription2),
                        microsToUnits(purchaseSubscription2.priceAmountMicros.toFloat()) / 6,
                        purchaseSubscription2.priceCurrencyCode
                    )
                    subscription2Button.text = getString(
                        R.string.button_subscription_2,
                        microsToUnits(purchaseSubscription2.priceAmountMicros.toFloat()).toString() + " " + purchaseSubscription2.priceCurrencyCode
                    )
                }
                subscription3Title.visibility = View.VISIBLE
                subscription3Button.visibility = View.VISIBLE
                if (purchaseSubscription3 != null) {
                    // Reuses the title_subscription2 format with a divisor of 12: 59_990_000
                    // micros gives 59.99 / 12 ≈ 4.999, while the button shows 59.99.
                    subscription3Title.text = getString(
                        R.string.title_subscription2,
                        microsToUnits(purchaseSubscription3.priceAmountMicros.toFloat()) / 12,
                        purchaseSubscription3.priceCurrencyCode
                    )
                    subscription3Button.text = getString(
                        R.string.button_subscription_3,
                        microsToUnits(purchaseSubscription3.priceAmountMicros.toFloat()).toString() + " " + purchaseSubscription3.priceCurrencyCode
                    )
                }
            } else {
                // A premium user in this branch sees no purchase views at all; infoPremium was
                // already hidden above.
                subscription2Title.visibility = View.GONE
                subscription2Button.visibility = View.GONE
                saleTitle.visibility = View.GONE
                purchaseTitle.visibility = View.GONE
                purchaseButton.visibility = View.GONE
                purchaseOldTitle.visibility = View.GONE
                subscription1OldTitle.visibility = View.GONE
                subscription3OldTitle.visibility = View.GONE
                subscription1Title.visibility = View.GONE
                subscription1Button.visibility = View.GONE
                subscription3Title.visibility = View.GONE
                subscription3Button.visibility = View.GONE
            }
        } else {
            // Sale layout: the lifelong purchase views replace every subscription view.
            saleTitle.visibility = View.VISIBLE
            saleTitle.text = getString(R.string.title_sale)
            purchaseOldTitle.visibility = View.VISIBLE
            purchaseTitle.visibility = View.VISIBLE
            purchaseButton.visibility = View.VISIBLE
            // Inside the reminder window, the title shows the regular lifelong SKU's price. The
            // button tag is left untouched here.
            if (LicenseHelper.INSTANCE.isInReminderWindow(context!!)) {
                if (purchaseLifelong != null) purchaseTitle.text = getString(
                    R.string.title_purchase,
                    microsToUnits(purchaseLifelong.priceAmountMicros.toFloat()),
                    purchaseLifelong.priceCurrencyCode
                )
            } else if (LicenseHelper.INSTANCE.isWeekPassed(context!!)) {
                // Reached only outside the reminder window once the week has passed. The title
                // takes the sale SKU's price, and the button is tagged only when that SKU has
                // loaded.
                if (purchaseLifelongSale != null) {
                    purchaseTitle.text = getString(
                        R.string.title_purchase,
                        microsToUnits(purchaseLifelongSale.priceAmountMicros.toFloat()),
                        purchaseLifelongSale.priceCurrencyCode
                    )
                    // onPurchaseClick reads this tag to choose the sale SKU. updateUi never clears
                    // it, so it stays on this button until the view is recreated.
                    purchaseButton.tag = "sale_three"
                }
            }
            purchaseButton.text = getString(R.string.button_purchase)
            // The struck-through old price uses the full value of the SKU under
            // LicenseHelper.INSTANCE.subscription1, without the division applied in the subscription
            // layout.
            if (purchaseSubscription3 != null) purchaseOldTitle.text = getString(
                R.string.title_subscription2_old,
                microsToUnits(purchaseSubscription3.priceAmountMicros.toFloat()),
                purchaseSubscription3.priceCurrencyCode
            )
            subscription1Button.visibility = View.GONE
            subscription3Button.visibility = View.GONE
            subscription1Title.visibility = View.GONE
            subscription1OldTitle.visibility = View.GONE
            subscription3Title.visibility = View.GONE
            subscription3OldTitle.visibility = View.GONE
            subscription2Title.visibility = View.GONE
            subscription2Button.visibility = View.GONE
        }
    }

    /**
     * Routes a tap by view id to the matching SKU. The availability toast does not stop the flow,
     * but the readiness check does: it rebuilds the client and returns, so the user must tap again
     * after setup finishes. Each launch requires its details list to hold the SKU, because the !!
     * throws when the lookup is null.
     */
    private fun onPurchaseClick(v: View) {
        if (!LicenseHelper.INSTANCE.isBillingAvailable(context!!)) {
            Toast.makeText(context, R.string.msg_iab_service_unavailable, Toast.LENGTH_SHORT)
                .show()
        }
        if (!isBillingReady()) {
            startBillingConnection()
            return
        }

        // The purchase button buys the sale SKU only when updateUi has tagged it; otherwise it
        // buys the regular lifelong SKU.
        if (v.id == R.id.purchase) {
            if (v.tag != null && v.tag == "sale_three") {
                val purchaseResult =
                    SkuLookup.findBySku(inAppDetails, LicenseHelper.INSTANCE.purchaseLifelongSale)
                launchPurchaseFlow(purchaseResult!!)
            } else {
                val purchaseResult = SkuLookup.findBySku(inAppDetails, LicenseHelper.INSTANCE.purchaseLifelong)
                launchPurchaseFlow(purchaseResult!!)
            }
        } else if (v.id == R.id.subscription1) {
            // Launches only when the button is not tagged sale, in which case it buys the SKU
            // under subscription3, matching the title updateUi wrote.
            if (v.tag == null || v.tag != "sale") {
                val purchaseSubscription1 =
                    SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription3)
                launchSubscriptionFlow(purchaseSubscription1!!)
            }
        } else if (v.id == R.id.subscription2) {
            // Always launches, with no tag check, and buys the SKU under subscription2.
            val purchaseSubscription2 =
                SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription2)
            launchSubscriptionFlow(purchaseSubscription2!!)
        } else if (v.id == R.id.subscription3) {
            // Same tag rule as subscription1; buys the SKU under subscription1.
            if (v.tag == null || v.tag != "sale") {
                val purchaseSubscription3 =
                    SkuLookup.findBySku(subsDetails, LicenseHelper.INSTANCE.subscription1)
                launchSubscriptionFlow(purchaseSubscription3!!)
            }
        }
    }

    /**
     * Sets a default title as soon as the host activity exists; updateUi later replaces it with
     * the premium-state title.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val title = getString(R.string.activate_premium_account)
        setToolbarTitle(title)
    }

    /**
     * The host must be an attached LicenseActivity, since the cast plus !! throws otherwise. A
     * null collapsingToolbar is tolerated, and then no title is set.
     */
    private fun setToolbarTitle(title: String) {
        val collapsingToolbarLayout: CollapsingToolbarLayout? =
            (activity as LicenseActivity?)!!.collapsingToolbar

        if (collapsingToolbarLayout != null)
            collapsingToolbarLayout.title = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The billing connection starts before onCreateView binds the views. Setup and details
     * callbacks call updateUi, which writes to the lateinit views, so they rely on the view being
     * bound by the time they run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startBillingConnection()

        // The no-argument Handler binds to the current thread's Looper, the main thread here,
        // since onCreate runs there.
        handler = Handler()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.content_license, container, false)
        bindViews(view)
        return view
    }

    override fun onClick(v: View) {
        onPurchaseClick(v)
    }

    /**
     * The connection ends with the view, but the client is only built in onCreate or on a tap. If
     * the view is recreated without a new onCreate, isReady is false and the first purchase tap
     * reconnects.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(updateRunnable)
        billingClient.endConnection()
        super.onDestroyView()
    }
}
