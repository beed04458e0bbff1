/*
 * Checks the first screens under Robolectric. The splash plays its intro, then after a delay on
 * the main looper moves to privacy or main. Which one depends on whether "af_status" was already
 * stored and on which permissions are granted. Privacy links open web pages and accept opens the
 * permission screen, where each Allow asks for one permission and Next appears once all three are
 * held. Delays are driven with idleFor, and started consumes one queued start per call.
 */
package com.selvodor.carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.permission.PermissionActivity;
import com.selvodor.carpin.privacy.PrivacyActiviy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Splash, privacy, web pages and permissions: the screens a new user meets first. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * One backend per class, started before the first test and stopped after the last.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The three permissions the permission screen asks for; granting all of them is what lets the
     * splash go straight to main.
     */
    private static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void idleFor(long millis) {
        // Advances the main looper clock so delayed navigation runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String started(android.app.Activity activity) {
        // Takes the next queued start, so calling it twice reads two different starts; it returns
        // null when none is queued.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchPlaysIntroAndGoesToPrivacyOnceAttributionIsKnown() {
        // The application is fresh, so no attribution is stored before the splash is built.
        assertNull(PreferenceStore.getString(app(), "af_status"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        PlayerView playerView = splash.findViewById(R.id.player_view);
        // The intro video's player is attached during setup.
        assertNotNull(playerView.getPlayer());

        // The install's attribution (organic here) reached the splash through "af_status".
        assertEquals("Organic", PreferenceStore.getString(app(), "af_status"));
        // An organic install is not marked as coming from Facebook.
        assertFalse(PreferenceStore.getBoolean(app(), "isUserFromFacebook"));
        idleFor(1000);
        // On a first launch one second is enough to reach privacy.
        assertEquals(PrivacyActiviy.class.getName(), started(splash));
    }

    @Test
    public void laterLaunchWaitsTwoSecondsThenGoesToMainWhenAllGranted() {
        // A stored attribution makes this a later launch, which takes the two-second path.
        PreferenceStore.putString(app(), "af_status", "Organic");
        grantAll();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(1000);
        // Nothing has started after the first second.
        assertNull(started(splash));
        idleFor(1000);
        // Two seconds in total, with all three permissions held, lead to main.
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void splashGoesToPrivacyWhenAPermissionIsMissing() {
        PreferenceStore.putString(app(), "af_status", "Organic");
        // Only the storage permission is left out; one missing permission is enough to send the
        // splash to privacy.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(2000);
        assertEquals(PrivacyActiviy.class.getName(), started(splash));
    }

    @Test
    public void privacyAcceptOpensPermissionsAndLinksOpenWebPages() {
        PrivacyActiviy privacy = Robolectric.buildActivity(PrivacyActiviy.class).setup().get();
        // The privacy link opens WebViewActivity with the page address in the "webUrl" extra; the
        // terms link does the same with its own page.
        privacy.findViewById(R.id.tv_privacy).performClick();
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://wellness-app.example/privacy_en.html", page.getStringExtra("webUrl"));
        privacy.findViewById(R.id.tv_terms).performClick();
        assertEquals("http://wellness-app.example/terms_en.html",
                shadowOf(privacy).getNextStartedActivity().getStringExtra("webUrl"));

        privacy.findViewById(R.id.btn_accept).performClick();
        // Accept opens the permission screen.
        assertEquals(PermissionActivity.class.getName(), started(privacy));
    }

    @Test
    public void webPageLoadsItsUrlAndOpensFollowedLinksInANewPage() {
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("webUrl", "http://example.org/terms.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // The page opens the address passed in "webUrl".
        assertEquals("http://example.org/terms.html", shadowOf(webView).getLastLoadedUrl());

        // The client returns true, so this web view does not load the followed link itself; a new
        // WebViewActivity is started with it instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/more.html"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.org/more.html", next.getStringExtra("webUrl"));
    }

    /** Answers a request the way the system dialog does when the user chooses. */
    private static void answer(PermissionActivity activity, boolean grant) {
        // Reads the request the activity just made; a call before any request throws
        // NullPointerException.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Grants before reporting, so a later permission check agrees with the result array.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void eachAllowAsksItsPermissionAndNextShowsWhenAllAreGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        View next = activity.findViewById(R.id.btnNext);
        // Next stays hidden until all three permissions are granted.
        assertEquals(View.GONE, next.getVisibility());

        activity.findViewById(R.id.tvLocationAllow).performClick();
        // Each Allow asks for exactly its own permission, as the first requested entry.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLocationTick).getVisibility());
        // After one grant its tick shows, but Next is still hidden.
        assertEquals(View.GONE, next.getVisibility());

        activity.findViewById(R.id.tvGalleryAllow).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, true);
        activity.findViewById(R.id.tvCameraAllow).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, true);
        // The third grant shows Next.
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void deniedPermissionKeepsItsAllowAndWarns() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.tvCameraAllow).performClick();
        answer(activity, false);
        // A denial shows this exact warning text, trailing space included.
        assertEquals("Permission Denied but Required for application functions ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCameraAllow).getVisibility());
        // The Allow stays visible and the tick stays hidden, so the user can ask again.
        assertEquals(View.GONE, activity.findViewById(R.id.imgCameraTick).getVisibility());
    }

    @Test
    public void permissionScreenOpenedWithAllGrantedShowsNextAtOnce() {
        // Granted before the activity is built, so the screen finds them on creation.
        grantAll();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        // An already granted Allow is made INVISIBLE, which keeps its space in the layout, and the
        // gallery tick shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvGalleryAllow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGalleryPick).getVisibility());
    }
}
