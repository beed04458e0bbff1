// Stand-in for RevenueCat's PurchaserInfo: the user's entitlements.
package com.revenuecat.purchases

class PurchaserInfo(val entitlements: EntitlementInfos)
