/*
 * Drives MainActivity under Robolectric from its landing page into the sign-up, sign-in and
 * forgot-password screens, and checks what each sends to the test backend, what it stores in
 * PreferenceStore and which screen or message follows. One BackendServer is started before the
 * first test and stopped after the last, so its record of received bodies grows across tests;
 * checks therefore look for any matching body, take the latest one, or compare counts before and
 * after. Every fragment lookup goes through shown, which first idles the main looper so queued
 * fragment transactions have run. Tests that need an existing account create it with
 * TestBackend.signIn and then clear the preferences so the app starts signed out.
 */
package com.selvodor.carpin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.landing.LandingFragment;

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

/** Sign up, sign in and password reset, each reached from the landing page as a new user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by every test of the class; startBackend assigns it once and stopBackend relies on it
     * being set.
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
     * Idles the main looper so pending fragment transactions and posted tasks finish, then returns
     * whatever fragment sits in the fl_container frame, or null if none does.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** MainActivity on the landing page, moved on to the screen behind the given landing view. */
    private static MainActivity open(int landingViewId) {
        // Set before the activity is built, so its startup already reads the premium flag as true.
        PreferenceStore.putBoolean(app(), "premiumStatus", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        // Only btn_go needs the view pager turned to page index 2 before its click; any other
        // landing view is clicked on the page shown at start.
        if (landingViewId == R.id.btn_go) {
            ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        }
        activity.findViewById(landingViewId).performClick();
        // This second idle lets the fragment swap started by the click complete before the
        // activity is handed back.
        shown(activity);
        return activity;
    }

    private static void fill(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        // Callers pass null on the forgot-password screen, where only the email is typed, so
        // et_password is left untouched.
        if (password != null) {
            ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        }
    }

    /**
     * Idles first, then returns the message of the first ErrorDialogFragment among the host's
     * child fragments, or null while none is shown, so the same call works as an await condition
     * and as the value to assert.
     */
    private static String dialogMessage(Fragment host) {
        shadowOf(Looper.getMainLooper()).idle();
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
        // With no body yet for the path, index -1 makes get throw and the test fails there.
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void signUpStoresTheAccountAndGoesOnToJoinACircle() {
        MainActivity activity = open(R.id.btn_go);
        assertTrue(shown(activity) instanceof SignUpFragment);

        fill(activity, "new@example.com", "secret");
        activity.findViewById(R.id.btn_sign_up).performClick();

        // The sign-up reply arrives asynchronously, so the test waits until CircleJoinFragment
        // fills the container before checking what was sent and stored.
        TestBackend.await(() -> shown(activity) instanceof CircleJoinFragment);
        // Earlier tests may also have posted to this path, so any body carrying the typed address
        // is accepted rather than the last one or a count.
        assertTrue(server.received("v1/user/signup").stream()
                .anyMatch(b -> b.has("email") && b.get("email").getAsString().equals("new@example.com")));
        // The token and user id come from the backend's reply, so only their presence is checked;
        // the email must equal what was typed.
        assertNotNull(PreferenceStore.getString(app(), "Authentication"));
        assertEquals("new@example.com", PreferenceStore.getString(app(), "Email"));
        assertNotNull(PreferenceStore.getString(app(), "UserId"));
    }

    @Test
    public void signInStoresTheReplyAndOpensHome() throws Exception {
        // TestBackend.signIn makes sure the account exists and returns its token; the app's own
        // sign-in below is expected to get this same token back.
        String token = TestBackend.signIn("ann@example.com", "secret").getToken();
        // signIn leaves its results in the preferences (the chat tests read the token from there),
        // so they are wiped to start signed out and to prove the values checked below were written
        // by the app.
        PreferenceStore.clearAll(app());
        MainActivity activity = open(R.id.tv_sign_in);

        fill(activity, "ann@example.com", "secret");
        activity.findViewById(R.id.btn_sign_in).performClick();

        // MainActivity finishes after starting the next screen; once it is finishing, the start
        // intent is already queued for the next line to read.
        TestBackend.await(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, PreferenceStore.getString(app(), "Authentication"));
        assertEquals("ann@example.com", PreferenceStore.getString(app(), "Email"));
        // Unlike sign-up, which stops at CircleJoinFragment, sign-in is expected to mark the
        // circle screen as completed.
        assertTrue(PreferenceStore.getBoolean(app(), "isCircleScreenCompleted"));
    }

    @Test
    public void signInChecksEmailThenPasswordLengthBeforeAnyRequest() {
        MainActivity activity = open(R.id.tv_sign_in);
        // Counts the bodies with an email already on this path; the same count at the end shows
        // validation stopped every click before a request.
        long sent = server.received("v1/user/signup").stream().filter(b -> b.has("email")).count();
        TextInputLayout emailLayout = activity.findViewById(R.id.til_email);
        TextInputLayout passwordLayout = activity.findViewById(R.id.til_password);

        // Both fields are filled, but only the email error is expected, because the email is
        // checked before the password.
        fill(activity, "not-an-email", "secret");
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(activity.getString(R.string.provide_proper_email), emailLayout.getError().toString());

        fill(activity, "ann@example.com", "abcd");
        // Editing the fields is expected to clear the email error by itself, before any further
        // click.
        assertNull(emailLayout.getError());
        // With a valid email, the 4-character password "abcd" is expected to fail the length
        // check.
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(activity.getString(R.string.provide_proper_password), passwordLayout.getError().toString());

        ((EditText) activity.findViewById(R.id.et_password)).setText("abcde");
        // An edit alone clears the password error; no click follows, so nothing can have been
        // sent.
        assertNull(passwordLayout.getError());
        assertEquals(sent, server.received("v1/user/signup").stream().filter(b -> b.has("email")).count());
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        // Creates the account with the real password, so "wrong-password" below fails against an
        // existing user rather than a missing one.
        TestBackend.signIn("bob@example.com", "secret");
        PreferenceStore.clearAll(app());
        MainActivity activity = open(R.id.tv_sign_in);
        // Kept as the dialog host, since the ErrorDialogFragment is looked up among this
        // fragment's child fragments.
        Fragment signIn = shown(activity);

        fill(activity, "bob@example.com", "wrong-password");
        activity.findViewById(R.id.btn_sign_in).performClick();

        TestBackend.await(() -> dialogMessage(signIn) != null);
        // A bad password is expected to show the user_not_exist text while the activity stays open
        // and no token is stored.
        assertEquals(activity.getString(R.string.user_not_exist), dialogMessage(signIn));
        assertFalse(activity.isFinishing());
        assertNull(PreferenceStore.getString(app(), "Authentication"));
    }

    @Test
    public void forgotPasswordSendsTheAddressAndShowsTheReply() throws Exception {
        TestBackend.signIn("cem@example.com", "secret");
        PreferenceStore.clearAll(app());
        MainActivity activity = open(R.id.tv_sign_in);
        // tv_forgot_password on the sign-in screen opens ForgotPasswordFragment.
        activity.findViewById(R.id.tv_forgot_password).performClick();
        assertTrue(shown(activity) instanceof ForgotPasswordFragment);

        fill(activity, "cem@example.com", null);
        activity.findViewById(R.id.btn_reset).performClick();

        // Both signs of a finished request are awaited: the reset button turned off and a snackbar
        // present.
        TestBackend.await(() -> !activity.findViewById(R.id.btn_reset).isEnabled()
                && activity.findViewById(R.id.snackbar_text) != null);
        // last picks this test's body out of everything the shared server has collected on the
        // path.
        assertEquals("cem@example.com", last("v1/user/forgot").get("email").getAsString());
        assertEquals(activity.getString(R.string.password_reset),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void forgotPasswordForAnUnknownAddressSaysSo() {
        // No account is created for this address, so the backend is expected to refuse it and the
        // app to show the something_went_wrong text.
        MainActivity activity = open(R.id.tv_sign_in);
        activity.findViewById(R.id.tv_forgot_password).performClick();
        shown(activity);

        fill(activity, "nobody@example.com", null);
        activity.findViewById(R.id.btn_reset).performClick();

        TestBackend.await(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.something_went_wrong),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** Rotating while a reset is in flight, or Back while a sign-in is: the late replies reach no screen. */
    @Test
    public void leavingBeforeTheReplyIsHarmless() throws Exception {
        TestBackend.signIn("eve@example.com", "secret");
        PreferenceStore.clearAll(app());
        // clearAll removed the premium flag too, and open is not used here because the controller
        // is needed for recreate, so the flag is set again by hand.
        PreferenceStore.putBoolean(app(), "premiumStatus", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shown(activity);
        activity.findViewById(R.id.tv_sign_in).performClick();
        shown(activity);
        activity.findViewById(R.id.tv_forgot_password).performClick();
        shown(activity);
        fill(activity, "eve@example.com", null);
        activity.findViewById(R.id.btn_reset).performClick();
        // Recreates the activity while the reset request is in flight, so its reply comes back
        // after the screen that sent it is gone.
        controller.recreate();
        // The await only shows the request arrived; the sleep then gives its reply time to come
        // back before the recreated activity is inspected.
        TestBackend.await(() -> server.received("v1/user/forgot").stream()
                .anyMatch(b -> b.get("email").getAsString().equals("eve@example.com")));
        Thread.sleep(300);
        MainActivity rotated = controller.get();
        // The fragment manager is expected to restore ForgotPasswordFragment into the new activity
        // instance.
        assertTrue(shown(rotated) instanceof ForgotPasswordFragment);

        // Back returns to the sign-in screen; a sign-in is started there and left with Back before
        // its error reply can arrive.
        rotated.onBackPressed();
        shown(rotated);
        fill(rotated, "eve@example.com", "wrong-password");
        rotated.findViewById(R.id.btn_sign_in).performClick();
        rotated.onBackPressed();
        Thread.sleep(300);
        // Once the late reply has had time to land, the landing page must still be showing.
        assertTrue(shown(rotated) instanceof LandingFragment);
    }
}
