/*
 * Shows a full-screen premium paywall that fetches the current RevenueCat offering, fills the
 * price labels from its first package, and buys that package when either continue control is
 * tapped. onCreate starts loadOfferings, whose success callback fills packages and sets
 * hasOfferings, and onClick checks that flag before purchasing, so taps made before offerings
 * arrive do nothing. A purchase result is written to the "premiumStatus" preference, and the user
 * is then sent to HomeActivity as a new task. AnalyticsLogger timers and SessionTimer traces start
 * in onCreate and onClick and stop in onDestroy or in purchase.
 */
package com.selvodor.carpin.premium

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.selvodor.carpin.CarpinApplication
import com.selvodor.carpin.HomeActivity
import com.selvodor.carpin.R
import com.selvodor.carpin.WebViewActivity
import com.selvodor.carpin.common.AnalyticsLogger
import com.selvodor.carpin.common.PreferenceStore
import com.selvodor.carpin.databinding.PremiumFourBinding
import com.selvodor.carpin.utils.SessionTimer
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchasePackageWith

class PremiumFourActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var viewModel: PremiumViewModel
    private lateinit var binding: PremiumFourBinding
    private val tag = PremiumFourActivity::class.java.simpleName
    /**
     * Starts empty and is replaced only through setPackages, which the offerings callback calls;
     * showPrices and onClick read only element 0.
     */
    private var packages = listOf<Package>()
    /**
     * Page views and button presses go through this logger, while stay time and purchase time each
     * use their own instance, each with its own startTimer and logDuration pair.
     */
    private val pageTracker: AnalyticsLogger = AnalyticsLogger(this@PremiumFourActivity)
    private val stayTracker: AnalyticsLogger = AnalyticsLogger(this@PremiumFourActivity)
    private val sessionTimer = SessionTimer()
    private val purchaseTracker: AnalyticsLogger = AnalyticsLogger(this@PremiumFourActivity)
    /**
     * Set to true by the offerings callback once offerings.current is non-null; apart from that,
     * only setHasOfferings changes it.
     */
    private var hasOfferings = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        viewModel = ViewModelProvider(this).get(PremiumViewModel::class.java)

        binding = PremiumFourBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.setViewModel(viewModel);
        binding.ivClose.setOnClickListener(this)
        binding.tvContinue.setOnClickListener(this)
        binding.ivContinue.setOnClickListener(this);
        binding.tvPrivacyLink.setOnClickListener(this)
        binding.tvTosLink.setOnClickListener(this);

        // The close button appears only when showPrices gets a non-empty package list, so until
        // then the paywall has no close control.
        binding.ivClose.visibility = View.GONE

        // The fetch runs asynchronously, so the labels keep their layout text until the callback
        // calls showPrices.
        loadOfferings()

        pageTracker.logPremiumPageView();
        stayTracker.startTimer();
        sessionTimer.screenTrace().start();
        sessionTimer.sessionTrace().start();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the stay timer started in onCreate and logs it under "android_premium_stay", then
        // stops both traces started there.
        stayTracker.logDuration("android_premium_stay");
        sessionTimer.screenTrace().stop();
        sessionTimer.sessionTrace().stop();
    }

    private fun openWebView(url: String?) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("webUrl", url)
        // Start web view activity
        startActivity(intent)
    }

    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this activity and any earlier ones from the
        // stack, so Back on the home screen does not return to the paywall.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // Start home activity
        startActivity(intent)
    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_close -> {
                openHome();
            }
            // Before offerings load, packages is still the empty initial list, and the
            // hasOfferings check keeps packages[0] from being read then.
            R.id.iv_continue -> {
                if (hasOfferings) {
                    sessionTimer.purchaseTrace().start();
                    pageTracker.logPremiumButtonPressed()
                    purchaseTracker.startTimer();
                    purchase(packages[0], this);
                }
            }
            R.id.tv_privacy_link -> {
                openWebView("http://app.example/privacy_en.html")
            }
            R.id.tv_tos_link -> {
                openWebView("http://app.example/terms_en.html")
            }
            // Same purchase path as iv_continue, with the button log made before the trace starts
            // rather than after.
            R.id.tv_continue -> {
                if (hasOfferings) {
                    pageTracker.logPremiumButtonPressed();
                    sessionTimer.purchaseTrace().start();
                    purchaseTracker.startTimer();
                    purchase(packages[0], this);
                }
            }
        }
    }

    private fun showPrices(packages: List<Package>?) {

        // A null or empty list leaves the labels unchanged and the close button hidden.
        if (!packages.isNullOrEmpty()) {

            if (CarpinApplication.isPremiumEnabled()) {
                binding.ivClose.visibility = View.VISIBLE
                // Each format string gets the first package's price string, which the billing
                // library supplies already formatted for the user's locale.
                binding.tvContinue.text = String.format(
                    resources.getString(R.string.premium_week_price),
                    packages[0].product.price
                )
                binding.tvPremiumPrice.text = String.format(
                    resources.getString(R.string.premium_description_price),
                    packages[0].product.price
                )
            } else {
                binding.ivClose.visibility = View.VISIBLE
                binding.tvContinue.text = String.format(
                    resources.getString(R.string.premium_week_price),
                    packages[0].product.price
                )
                binding.tvPremiumPrice.text = String.format(
                    resources.getString(R.string.premium_description_price),
                    packages[0].product.price
                )
            }
        }
    }

    /**
     * purchase - purchases the given package from the given activity
     *
     * @param aPackage Product package
     * @param activity Activity from which the billing flow is launched
     * @return the success flag as set when this method returns
     */
    fun purchase(aPackage: Package, activity: Activity): Boolean {
        // Set from the cancel branch and the success callback below.
        var purchaseSuccess = false;
        Purchases.sharedInstance.purchasePackageWith(
            activity,
            aPackage,
            { error: PurchasesError, userCancelled: Boolean ->
                if (userCancelled) {
                    PreferenceStore.putBoolean(
                        this@PremiumFourActivity,
                        "premiumStatus",
                        false
                    )
                    purchaseSuccess = false
                } else {
                    "purchase: ${error.message}".let { tag }
                }
            })
            { product: Purchase,
              purchaserInfo: PurchaserInfo ->
                purchaserInfo.entitlements["pro"].let { entitlementInfo ->
                    if (entitlementInfo != null && entitlementInfo.isActive) {
                        PreferenceStore.putBoolean(
                            this@PremiumFourActivity,
                            "premiumStatus",
                            true
                        )
                        purchaseSuccess = true;
                        openHome();
                    } else {
                        PreferenceStore.putBoolean(
                            this@PremiumFourActivity,
                            "premiumStatus",
                            false
                        )
                        purchaseSuccess = false;
                        openHome();
                    }
                }
            }
        // Logs the time since purchaseTracker.startTimer in onClick under
        // "android_premium_purchase" and stops the purchase trace.
        purchaseTracker.logDuration("android_premium_purchase");
        sessionTimer.purchaseTrace().stop();
        return purchaseSuccess;
    }

    fun loadOfferings(): List<Package> {
        Purchases.sharedInstance.getOfferingsWith(
            { error: PurchasesError ->
                "getPackages Error :${error.message}".let { tag }
            }) { offerings: Offerings ->
            "getPackages: ${offerings.all.size}".let { tag }
            // Only the current offering is used; the size of all offerings is only part of a
            // message string.
            if (offerings.current != null) {
                hasOfferings = true;
                // The list is stored before showPrices runs, so later taps in onClick buy the same
                // package whose price was shown.
                setPackages(offerings.current!!.availablePackages)
                showPrices(packages);
            }
        }
        // Returns the list held when the call is made, not the list the asynchronous callback
        // stores later.
        return packages
    }

    fun getPackages(): List<Package> {
        return packages
    }

    fun setPackages(packages: List<Package>) {
        this.packages = packages
    }

    /**
     * Lets other code open or close the purchase gate in onClick without loading offerings.
     */
    fun setHasOfferings(status: Boolean) {
        this.hasOfferings = status
    }
}
