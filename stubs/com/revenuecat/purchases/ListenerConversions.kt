// Stand-in for RevenueCat's Kotlin listener conversions (the ...With extension functions).
package com.revenuecat.purchases

import android.app.Activity
import com.android.billingclient.api.Purchase

/** There is no server that could fail, so [onError] is never called. */
@Suppress("UNUSED_PARAMETER")
fun Purchases.getPurchaserInfoWith(
    onError: (PurchasesError) -> Unit,
    onSuccess: (PurchaserInfo) -> Unit
) {
    val info = purchaserInfo
    post { onSuccess(info) }
}

/** There is no server that could fail, so [onError] is never called. */
@Suppress("UNUSED_PARAMETER")
fun Purchases.getOfferingsWith(
    onError: (PurchasesError) -> Unit,
    onSuccess: (Offerings) -> Unit
) {
    val current = offerings
    post { onSuccess(current) }
}

fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (Purchase, PurchaserInfo) -> Unit
) {
    purchase(activity, packageToPurchase, onError, onSuccess)
}
