/*
 * Plays a full-screen splash video from a raw resource, then forwards to MainActivity or the
 * privacy screen. The player is built and prepared on each start or resume and released on pause,
 * stop and destroy, and a session timer is started and stopped with it. On a first launch,
 * navigation waits until a listener sees the af_status preference written; on later launches it is
 * posted two seconds after resume. Before leaving, the premium flag from RevenueCat is checked,
 * and a false result is stored under premiumStatus.
 */
package com.selvodor.carpin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.selvodor.carpin.common.PreferenceStore
import com.selvodor.carpin.privacy.PrivacyActiviy
import com.selvodor.carpin.utils.MainHandler
import com.selvodor.carpin.utils.PermissionUtils
import com.selvodor.carpin.utils.SessionTimer
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getPurchaserInfoWith

class SplashScreen : AppCompatActivity() {

    private val tag = SplashScreen::class.java.simpleName
    /**
     * Written only by setPremium from the RevenueCat callback; it stays false until a callback
     * reports an active "pro" entitlement.
     */
    private var premium = false
    private val splashTimer = SessionTimer()
    private var player: SimpleExoPlayer? = null
    private var prefs: SharedPreferences? = null

    /**
     * Starts an asynchronous purchaser-info request and returns the flag as it stands right then,
     * so the value returned comes from an earlier callback, not from the request just made.
     */
    private fun fetchPremiumStatus(): Boolean {
        Purchases.sharedInstance.getPurchaserInfoWith(
            { /* errors leave the premium flag unchanged */ }, { purchaserInfo ->
                val state = purchaserInfo.entitlements["pro"]?.isActive == true
                setPremium(state)
            }
        )
        return premium
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Runs from both onStart and onResume, so the player is created once per start but prepared on
     * each call; prepare with resetPosition true restarts the clip from its beginning, and the
     * timer is started on every call.
     */
    private fun startPlayer() {
        splashTimer.timer().start()
        if (player == null) {
            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(
                com.google.android.exoplayer2.DefaultRenderersFactory(this),
                com.google.android.exoplayer2.trackselection.DefaultTrackSelector(),
                com.google.android.exoplayer2.DefaultLoadControl()
            )
            val playerView : PlayerView = findViewById(R.id.player_view)
            playerView.player = player
            player!!.setPlayWhenReady(true)
            player!!.setRepeatMode(Player.REPEAT_MODE_OFF)
        }
        val uri = RawResourceDataSource.buildRawResourceUri(R.raw.carpin_splash_white)
        val mediaSource = buildMediaSource(uri)!!
        player!!.prepare(mediaSource, true, false)
    }

    /**
     * Does nothing when no player exists, so the second call after onPause and onStop leaves the
     * timer alone; nulling the field lets the next startPlayer build a fresh player.
     */
    private fun stopPlayer() {
        if (player != null) {
            player!!.release()
            player = null
            splashTimer.timer().stop()
        }
    }

    /**
     * Runs at current uptime plus delay, e.g. 2000 ms after onResume; the activity is the token
     * that removeCallbacksAndMessages(this) in onPause matches. Both branches open the next
     * screen, and a non-premium result first writes false to premiumStatus.
     */
    private fun delayNavigate(delay: Long) {
        MainHandler.instance().postAtTime(Runnable {
            if (!fetchPremiumStatus()) {
                PreferenceStore.putBoolean(this, "premiumStatus", false)
                openNextScreen()
            } else {
                openNextScreen()
            }
        }, this, SystemClock.uptimeMillis() + delay)
    }

    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly. Only the
     * af_status key matters: an empty or missing value waits for a later change, and any other
     * value, Organic or not, marks conversion ready and schedules navigation after one second.
     */
    private val prefsListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            if (key == "af_status") {
                val conversionValue = sharedPreferences.getString(key, null)
                val message = "conversion value: $conversionValue"

                if (TextUtils.isEmpty(conversionValue)) {
                    // No conversion value yet
                } else {
                    when (conversionValue) {
                        "Organic" -> {
                            CarpinApplication().isOrganic = true

                            CarpinApplication().isConversionReady = true
                            delayNavigate(1000)


                        }
                        else -> {
                            CarpinApplication().isOrganic = false
                            CarpinApplication().isConversionReady = true
                            delayNavigate(1000)
                        }
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Asked as the splash starts, so RevenueCat's answer is in when the delayed navigation reads it.
        fetchPremiumStatus()

        prefs = getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE)

        hideSystemUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlayer()
        prefs!!.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }

    override fun onPause() {
        super.onPause()
        stopPlayer()
        // A pending navigation is posted again when the splash resumes.
        MainHandler.instance().removeCallbacksAndMessages(this)

    }

    override fun onResume() {
        super.onResume()
        startPlayer()
        // On a first launch, navigation is left to prefsListener, which waits for af_status to be
        // written.
        if (!CarpinApplication.isSplashSeen()) {
            prefs!!.registerOnSharedPreferenceChangeListener(prefsListener)
        } else {
            delayNavigate(2000L)
        }
    }

    override fun onStart() {
        super.onStart()
        startPlayer()
    }

    override fun onStop() {
        super.onStop()
        stopPlayer()
        prefs!!.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }

    private fun buildMediaSource(uri: Uri): com.google.android.exoplayer2.source.MediaSource? {
        val dataSourceFactory =
                com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "ua")
        return com.google.android.exoplayer2.source.ExtractorMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(uri)
    }

    fun setPremium(premium: Boolean) {
        this.premium = premium
    }

    /**
     * Goes to MainActivity only when camera, gallery and location are all granted, otherwise to
     * the privacy screen; both intents clear the task, so back does not return to the splash.
     */
    private fun openNextScreen() {
        if (PermissionUtils.isCameraGranted(this) &&
                PermissionUtils.isGalleryGranted(this) &&
                PermissionUtils.isLocationGranted(this)) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            val intent = Intent(this, PrivacyActiviy::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }
}
