// Stand-in for RevenueCat's Package: one purchasable product (a Play Billing SkuDetails).
package com.revenuecat.purchases

import com.android.billingclient.api.SkuDetails

class Package(val product: SkuDetails)
