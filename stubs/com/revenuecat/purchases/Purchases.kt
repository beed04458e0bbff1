// Stand-in for RevenueCat's Purchases (3.x API). No store and no RevenueCat server are reachable,
// so it answers unpaid (no entitlements), with no offerings, and a purchase fails with a store
// error. Only a test's own call (setTestOfferings, setTestPurchaseResult) changes those answers.
// Answers reach the callers on the main looper.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.Purchase

class Purchases private constructor() {

    enum class AttributionNetwork { ADJUST }

    internal var offerings = Offerings(null, emptyMap())
        private set
    internal var purchaserInfo = PurchaserInfo(EntitlementInfos(emptyMap()))
        private set
    private var testPurchase: Purchase? = null
    private var purchaserInfoAfterPurchase: PurchaserInfo? = null

    /** For tests: the offerings the store would answer. */
    fun setTestOfferings(offerings: Offerings) {
        this.offerings = offerings
    }

    /** For tests: a purchase of an offered package succeeds with [purchase], then [purchaserInfo] holds. */
    fun setTestPurchaseResult(purchase: Purchase, purchaserInfo: PurchaserInfo) {
        testPurchase = purchase
        purchaserInfoAfterPurchase = purchaserInfo
    }

    @Suppress("UNUSED_PARAMETER") // no billing flow is shown on the activity
    internal fun purchase(
        activity: Activity,
        packageToPurchase: Package,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (Purchase, PurchaserInfo) -> Unit
    ) {
        val purchase = testPurchase
        val after = purchaserInfoAfterPurchase
        val offered = offerings.all.values.any { packageToPurchase in it.availablePackages }
        if (purchase == null || after == null || !offered) {
            val error = PurchasesError("There was a problem with the store: billing is not available.")
            post { onError(error, false) }
            return
        }
        purchaserInfo = after
        post { onSuccess(purchase, after) }
    }

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "Purchases.configure must be called before Purchases.sharedInstance is used."
            )

        /** Makes the shared instance; a new configuration (a new application) starts unpaid. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER") // no server to authenticate with
        fun configure(context: Context, apiKey: String): Purchases {
            Log.d("Purchases", "Configured for ${context.packageName}")
            return Purchases().also { instance = it }
        }

        /** There is no server to send attribution to: it is only logged. */
        @JvmStatic
        fun addAttributionData(data: Map<String, Any?>, network: AttributionNetwork, networkUserId: String?) {
            Log.d("Purchases", "Attribution from $network for $networkUserId: $data")
        }
    }
}
