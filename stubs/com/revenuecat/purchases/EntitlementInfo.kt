// Stand-in for RevenueCat's EntitlementInfo: whether one entitlement is active.
package com.revenuecat.purchases

class EntitlementInfo(val isActive: Boolean)
