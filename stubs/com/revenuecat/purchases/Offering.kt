// Stand-in for RevenueCat's Offering: a set of packages shown together.
package com.revenuecat.purchases

class Offering(val availablePackages: List<Package>)
