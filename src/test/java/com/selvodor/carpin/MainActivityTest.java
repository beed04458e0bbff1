/*
 * Runs MainActivity under Robolectric against one backend server shared by the class. Each test
 * seeds preferences in the fresh application, builds the activity and reads the result two ways.
 * shown idles the main looper and returns the fragment in the container, while started drains the
 * activities it launched. The request log is shared by the whole class and keeps growing, so a
 * check on bodies takes the latest one or filters by this test's device id.
 */
package com.selvodor.carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selvodor.carpin.account.CircleJoinFragment;
import com.selvodor.carpin.account.SignInFragment;
import com.selvodor.carpin.account.SignUpFragment;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.PremiumTwoActivity;
import com.selvodor.carpin.landing.LandingFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** MainActivity: where a start leads, the paywall, device registration and the landing page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by every test in the class; set up before the first test and stopped after the last.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        // Sets the system properties that point the app at this server's port.
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    static Fragment shown(MainActivity activity) {
        // Idles first so pending fragment transactions commit; returns null when the container is
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Drains every queued start in order, so a second call right after returns an empty list; the
     * tests compare the whole list.
     */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** The last body the app sent to this path (the backend serves every test of the class). */
    private static JsonObject last(String path) {
        // An empty log for the path makes get(-1) throw IndexOutOfBoundsException.
        List<JsonObject> bodies = server.received(path);
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void withoutTokenShowsLandingAndTheWeeklyPaywall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shown(activity) instanceof LandingFragment);
        // Without a token the weekly paywall opens over the landing page, and no other screen
        // starts.
        assertEquals(List.of(PremiumTwoActivity.class.getName()), started(activity));
    }

    @Test
    public void tokenWithoutCircleShowsJoinCircle() {
        // A stored token alone, with the circle step not completed, sends the user to joining a
        // circle.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "Authentication", "token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shown(activity) instanceof CircleJoinFragment);
    }

    @Test
    public void tokenAndCircleOpenHomeAndPremiumSkipsThePaywall() {
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "Authentication", "token");
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isCircleScreenCompleted", true);
        // With premium set, the only start is HomeActivity, so no paywall opens.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "premiumStatus", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(List.of(HomeActivity.class.getName()), started(activity));
        // MainActivity finishes itself after handing off to HomeActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushSubscriptionRegistersDeviceThenAdvertisingId() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // Replies arrive on other threads, so this polls until "adIdSent", which is set once both
        // requests have gone out.
        TestBackend.await(() -> PreferenceStore.getBoolean(RuntimeEnvironment.getApplication(), "adIdSent"));
        String deviceId = PreferenceStore.getString(RuntimeEnvironment.getApplication(), "oneSignalId");
        JsonObject signup = last("v1/user/signup");
        // The signup body carries the device id that was stored under "oneSignalId".
        assertEquals(deviceId, signup.get("onesignalId").getAsString());
        assertTrue(PreferenceStore.getBoolean(RuntimeEnvironment.getApplication(), "isUniqueIdSaved"));
        JsonObject init = last("v1/user/init");
        assertEquals(deviceId, init.get("user_id").getAsString());
        // The init call reuses the device id as user_id and sends an empty advertising id.
        assertEquals("", init.get("gps_adid").getAsString());
    }

    @Test
    public void landingPagesLeadToSignUpAndSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TextView go = activity.findViewById(R.id.btn_go);
        // Three landing pages, starting on the first with its description.
        assertEquals(3, pager.getAdapter().getCount());
        TextView description = activity.findViewById(R.id.tv_description);
        assertEquals(activity.getText(R.string.landing_description_one).toString(), description.getText().toString());

        go.performClick();
        // Two taps move from page 0 to page 2, the last one.
        go.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.sign_up), go.getText().toString());
        // On the last page the button is labelled sign up, and a third tap opens SignUpFragment.
        go.performClick();
        assertTrue(shown(activity) instanceof SignUpFragment);

        // Back pops the sign-up fragment and returns to the landing page.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof LandingFragment);
        activity.findViewById(R.id.tv_sign_in).performClick();
        assertTrue(shown(activity) instanceof SignInFragment);
    }

    /** The device is registered once when the screen rotates before the subscription; a rotation keeps the screen. */
    @Test
    public void rotationRegistersTheDeviceOnceAndKeepsTheScreen() {
        // Builds up to resume without making the window visible, so the recreate comes early in
        // startup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().start().postCreate(null).resume();
        // The recreate happens before the signup reply, which is the case where a second
        // registration could otherwise go out.
        controller.recreate();
        TestBackend.await(() -> PreferenceStore.getBoolean(RuntimeEnvironment.getApplication(), "adIdSent"));
        String deviceId = PreferenceStore.getString(RuntimeEnvironment.getApplication(), "oneSignalId");
        // The log also holds signups from other tests, so only bodies carrying this device id are
        // counted.
        assertEquals(1, server.received("v1/user/signup").stream()
                .filter(b -> b.has("onesignalId") && b.get("onesignalId").getAsString().equals(deviceId)).count());

        controller.get().findViewById(R.id.tv_sign_in).performClick();
        assertTrue(shown(controller.get()) instanceof SignInFragment);
        // The second recreate checks that the sign-in fragment is restored rather than the landing
        // page.
        controller.recreate();
        assertTrue(shown(controller.get()) instanceof SignInFragment);
    }
}
