/*
 * Exercises the circle onboarding reached from MainActivity: joining by a six-box code, creating a
 * circle, the free-user limit on creation, and sharing the invite code. Tests talk to a real test
 * backend that keeps every request body across the class, so assertions look up bodies by path, by
 * index after a baseline count, or by content. Each test signs in a fresh user through signedIn,
 * so circles from one test never count against another. Circles that the user must already own or
 * join are created beforehand straight through the REST client. The UI is then driven by clicks,
 * and the test waits on backend replies by polling.
 */
package com.selvodor.carpin.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.ErrorDialogFragment;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.MainActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.CircleJoinFragment;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

/** Joining a circle by code, creating one (and the free limit), and sharing its invite code. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    private static BackendServer server;
    /**
     * Counter that gives each signed-in user a distinct address, so no two tests share an account
     * or its circles.
     */
    private static int users;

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

    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Creates a circle through the backend as the given user; returns its code. */
    private static String createCircle(String token, String name) throws Exception {
        // Goes around the UI: the backend call returns a creation reply whose nested circle
        // carries its code pool, and the code is taken from there.
        return new RestClient().getApiService().createCircle(token, new CircleCreation(name)).execute()
                .body().getData().getCircle().getCircleCodePool().getCode();
    }

    /** A new signed-in user on the join-circle screen, as MainActivity shows it. */
    private static MainActivity signedIn(boolean premium) throws Exception {
        TestBackend.signIn("user" + (++users) + "@example.com", "secret");
        // Premium status is a stored preference, and the creation screen reads it to decide
        // whether the free limit applies.
        PreferenceStore.putBoolean(app(), "premiumStatus", premium);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof CircleJoinFragment);
        return activity;
    }

    private static void typeCode(MainActivity activity, String code) {
        // One box per character, so codes must have exactly six characters; typeCode fills box i
        // with character i.
        int[] boxes = {R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5, R.id.et_code_6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Opens circle creation and lets its circle count arrive from the backend. */
    private static Fragment openCreate(MainActivity activity) {
        activity.findViewById(R.id.btn_create).performClick();
        // A fixed half-second of wall time, since the circle count arrives from the backend with
        // no visible signal to poll for.
        long until = System.currentTimeMillis() + 500;
        TestBackend.await(() -> System.currentTimeMillis() > until);
        return shown(activity);
    }

    private static String dialogMessage(Fragment host) {
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog is a child fragment of the screen that raised it, so it is searched for
        // among that screen's children; the result is null if none is shown.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof ErrorDialogFragment) {
                return ((TextView) f.getView().findViewById(R.id.tv_message)).getText().toString();
            }
        }
        return null;
    }

    /** The last body the app sent to this path (the backend serves every test of the class). */
    private static JsonObject last(String path) {
        List<JsonObject> bodies = server.received(path);
        // Throws if the path has never been hit, because the list would be empty.
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void joinByCodeStoresTheCircleAndOpensHome() throws Exception {
        String code = createCircle(TestBackend.signIn("owner@example.com", "secret").getToken(), "Family");
        MainActivity activity = signedIn(true);

        // Typing lowercase then checks that the request in the assertion below still carries the
        // code exactly as the backend issued it.
        typeCode(activity, code.toLowerCase());
        ((EditText) activity.findViewById(R.id.et_code_6)).setText("");
        // With one box empty, submit stays disabled; refilling the sixth box with the code's sixth
        // character enables it again.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) activity.findViewById(R.id.et_code_6)).setText(code.substring(5).toLowerCase());
        activity.findViewById(R.id.btn_submit).performClick();

        // A successful join ends by finishing MainActivity, so that is the signal that the reply
        // has been handled.
        TestBackend.await(activity::isFinishing);
        assertEquals(code, last("v1/circle/join").get("code").getAsString());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Family", PreferenceStore.getString(app(), "LastJoinedCircleName"));
        assertEquals(code, PreferenceStore.getString(app(), "LastJoinedCircleCode"));
        // This flag records that onboarding's circle step is done.
        assertTrue(PreferenceStore.getBoolean(app(), "isCircleScreenCompleted"));
    }

    @Test
    public void unknownCodeKeepsTheJoinScreen() throws Exception {
        MainActivity activity = signedIn(true);

        typeCode(activity, "123456");
        activity.findViewById(R.id.btn_submit).performClick();

        // Submit is re-enabled once the failed reply is handled, which marks the end of the
        // request.
        TestBackend.await(() -> activity.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(PreferenceStore.getString(app(), "LastJoinedCircle"));
        assertFalse(PreferenceStore.getBoolean(app(), "isCircleScreenCompleted"));
    }

    @Test
    public void createdCircleShowsItsCodeToShareAndCloseOpensHome() throws Exception {
        MainActivity activity = signedIn(true);
        assertTrue(openCreate(activity) instanceof CreateCircleFragment);

        ((EditText) activity.findViewById(R.id.et_name)).setText("Home");
        activity.findViewById(R.id.btn_create).performClick();

        TestBackend.await(() -> shown(activity) instanceof InviteCodeFragment);
        String code = ((TextView) activity.findViewById(R.id.tv_code)).getText().toString();
        // The created code is six characters, matching the six join boxes.
        assertEquals(6, code.length());
        assertEquals(code, PreferenceStore.getString(app(), "LastJoinedCircleCode"));
        assertEquals("Home", PreferenceStore.getString(app(), "LastJoinedCircleName"));

        activity.findViewById(R.id.btn_share_code).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the localized sharing message, a colon and a space, then the code;
        // for example, "…: ABC123".
        assertEquals(activity.getString(R.string.code_sharing_message) + ": " + code, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.item_close);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void circleNameNeedsThreeCharacters() throws Exception {
        MainActivity activity = signedIn(true);
        openCreate(activity);

        ((EditText) activity.findViewById(R.id.et_name)).setText("ab");
        activity.findViewById(R.id.btn_create).performClick();

        TextInputLayout nameLayout = activity.findViewById(R.id.til_name);
        assertEquals(activity.getString(R.string.name_must_longer), nameLayout.getError().toString());
        // The shared server keeps bodies from every test, so this checks that no creation request
        // anywhere carried the short name.
        assertTrue(server.received("v1/circle/new").stream().noneMatch(b -> b.get("name").getAsString().equals("ab")));
    }

    @Test
    public void freeUserWithThreeCirclesIsStoppedAndPremiumUserIsNot() throws Exception {
        MainActivity activity = signedIn(false);
        String token = PreferenceStore.getString(app(), "Authentication");
        // Three circles created through the backend bring this free user up to the limit before
        // the creation screen loads its count.
        for (int i = 1; i <= 3; i++) {
            createCircle(token, "Circle " + i);
        }
        Fragment create = openCreate(activity);
        // Baseline number of creation requests, so the next check can prove that the blocked
        // attempt sent nothing.
        int sent = server.received("v1/circle/new").size();

        ((EditText) activity.findViewById(R.id.et_name)).setText("Fourth");
        activity.findViewById(R.id.btn_create).performClick();

        assertEquals(activity.getString(R.string.free_usage_limit), dialogMessage(create));
        assertEquals(sent, server.received("v1/circle/new").size());

        // Only the preference changes; the same screen's next click goes through, so premium
        // status is read at click time.
        PreferenceStore.putBoolean(app(), "premiumStatus", true);
        activity.findViewById(R.id.btn_create).performClick();
        TestBackend.await(() -> shown(activity) instanceof InviteCodeFragment);
        // get(sent) is the first creation request sent after the baseline, the one the premium
        // click produced.
        assertEquals("Fourth", server.received("v1/circle/new").get(sent).get("name").getAsString());
    }

    /** Back while a circle is being created, then while one is being joined: the late replies reach no screen. */
    @Test
    public void backBeforeTheReplyIsHarmless() throws Exception {
        String code = createCircle(TestBackend.signIn("host@example.com", "secret").getToken(), "Club");
        TestBackend.signIn("user" + (++users) + "@example.com", "secret");
        PreferenceStore.putBoolean(app(), "premiumStatus", true);
        // The controller is kept so the activity can later be driven through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openCreate(activity);
        ((EditText) activity.findViewById(R.id.et_name)).setText("Late");
        activity.findViewById(R.id.btn_create).performClick();
        // Back pressed right after Create, before the backend reply can arrive.
        activity.onBackPressed();
        TestBackend.await(() -> server.received("v1/circle/new").stream().anyMatch(b -> b.get("name").getAsString().equals("Late")));
        // The request is confirmed as received, then a short wait gives the reply time to come
        // back before the screen is checked.
        Thread.sleep(300);
        assertTrue(shown(activity) instanceof CircleJoinFragment);

        typeCode(activity, code);
        activity.findViewById(R.id.btn_submit).performClick();
        activity.onBackPressed();
        // The activity is destroyed while the join request is still pending, so its reply comes
        // back to a dead screen.
        controller.pause().stop().destroy();
        TestBackend.await(() -> server.received("v1/circle/join").stream().anyMatch(b -> b.get("code").getAsString().equals(code)));
        Thread.sleep(300);
        // Runs anything the late reply posted to the main thread before checking that no activity
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
