/*
 * Robolectric tests that drive SettingsActivity against a backend server started once for the
 * class through TestBackend. Each test signs in a fresh user through open(), clicks views, and
 * idles the main looper so fragment transactions and dialogs settle. waitFor polls until a backend
 * reply shows on screen, and server.received(path) returns the JSON bodies the server got, so the
 * tests can check what was sent. The static server and the users counter are shared by every test,
 * and PreferenceStore is read to check what the app stored locally.
 */
package com.selvodor.carpin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.MainActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.common.PreferenceStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The settings hub and profile screens, password change, map type, sign-out and delete-account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared by all tests in the class: it is started before the first test and stopped after the
     * last.
     */
    private static BackendServer server;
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

    /** A new signed-in user on SettingsActivity, opened as HomeActivity opens it. */
    private static SettingsActivity open(String settings) throws Exception {
        // The pre-increment gives each call its own email, and signing in first means the stored
        // token belongs to that user when the activity loads its data.
        TestBackend.signIn("settings" + (++users) + "@example.com", "secret1");
        // setup() takes the activity through create, start and resume, so the "settings" extra
        // picks the first screen as it would at launch.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app(), SettingsActivity.class).putExtra("settings", settings)).setup().get();
    }

    /** Waits for the backend's reply, letting the clock run so pending layout passes release the looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Each poll moves the main looper's clock 50 ms before testing the condition, so replies
        // posted to the main thread and any delayed layout work run between checks.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static Fragment shown(SettingsActivity activity) {
        // Pending fragment transactions run first; without this, findFragmentById could still
        // return the screen that was just replaced.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached, for
     * example after Cancel has dismissed the dialog.
     */
    private static <T extends DialogFragment> T dialog(SettingsActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(SettingsActivity activity) {
        View view = activity.findViewById(R.id.snackbar_text);
        // Null when no snackbar is showing, so callers compare with
        // "expected".equals(snackbar(...)) instead of dereferencing the result.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** "general" opens the hub; otherwise the profile from the backend, edited and saved. */
    @Test
    public void hubAndProfileEdit() throws Exception {
        SettingsActivity general = open("general");
        assertTrue(shown(general) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, general.findViewById(R.id.btn_map_mode).getVisibility());
        assertEquals(View.VISIBLE, general.findViewById(R.id.btn_my_circles).getVisibility());

        // A second user is signed in for the profile part; the email on the next line is rebuilt
        // from the counter after this call, so it names this user and not the hub's.
        SettingsActivity activity = open("profile");
        String email = "settings" + users + "@example.com";
        assertTrue(shown(activity) instanceof ProfileSettingsFragment);
        // tv_email is filled only once the backend's profile reply arrives, so the test polls for
        // it.
        waitFor(() -> email.equals(text(activity, R.id.tv_email)));

        activity.findViewById(R.id.btn_profile_edit).performClick();
        assertTrue(shown(activity) instanceof ProfileEditFragment);
        // The edit form is also prefilled from the backend.
        waitFor(() -> email.equals(text(activity, R.id.et_email)));
        ((EditText) activity.findViewById(R.id.et_name)).setText("Ada");
        activity.findViewById(R.id.btn_save).performClick();

        // Saving switches back to the profile screen, which must then show the new name.
        waitFor(() -> shown(activity) instanceof ProfileSettingsFragment && "Ada".equals(text(activity, R.id.tv_name)));
        // Only the last update body is checked, because earlier requests to the same path may have
        // come from other tests.
        assertEquals("Ada", server.received("v1/user/update").get(server.received("v1/user/update").size() - 1).get("name").getAsString());
        // The saved name is also cached locally under "UserName".
        assertEquals("Ada", PreferenceStore.getString(app(), "UserName"));
        assertEquals(app().getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
    }

    /** The edit form's rules, and an error reply that keeps the user on the form. */
    @Test
    public void profileEditRulesAndErrorReply() throws Exception {
        SettingsActivity activity = open("profile");
        // A second account takes the email "taken<n>". Signing the settings user in again
        // afterwards puts that user's token back in storage, so the later save runs as them and
        // collides with an email already in use.
        TestBackend.signIn("taken" + users + "@example.com", "secret1");
        TestBackend.signIn("settings" + users + "@example.com", "secret1");
        activity.findViewById(R.id.btn_profile_edit).performClick();
        waitFor(() -> text(activity, R.id.et_email).length() > 0);
        // The number of update requests so far, used to show that invalid input sends nothing.
        int sent = server.received("v1/user/update").size();

        ((EditText) activity.findViewById(R.id.et_name)).setText(" ");
        ((EditText) activity.findViewById(R.id.et_email)).setText("not-an-email");
        activity.findViewById(R.id.btn_save).performClick();
        // A single space counts as no name, and "not-an-email" fails the email check; each error
        // shows on its own input layout.
        assertEquals(app().getString(R.string.provide_name), ((TextInputLayout) activity.findViewById(R.id.til_name)).getError().toString());
        assertEquals(app().getString(R.string.provide_proper_email), ((TextInputLayout) activity.findViewById(R.id.til_email)).getError().toString());
        // Local validation blocks the request entirely.
        assertEquals(sent, server.received("v1/user/update").size());

        ((EditText) activity.findViewById(R.id.et_name)).setText("Ada");
        ((EditText) activity.findViewById(R.id.et_email)).setText("taken" + users + "@example.com");
        activity.findViewById(R.id.btn_save).performClick();
        // The taken email makes the backend refuse the update; the refusal appears only as a
        // try_again snackbar.
        waitFor(() -> app().getString(R.string.try_again).equals(snackbar(activity)));
        assertTrue(shown(activity) instanceof ProfileEditFragment);
        // The user stays on the edit form, and the backend error is not shown as a field error.
        assertNull(((TextInputLayout) activity.findViewById(R.id.til_email)).getError());
    }

    /**
     * Sets all three fields; the rules test reads the button state and field errors right after
     * this returns, without idling.
     */
    private static void typePasswords(SettingsActivity activity, String old, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.et_password_old)).setText(old);
        ((EditText) activity.findViewById(R.id.et_password_new)).setText(fresh);
        ((EditText) activity.findViewById(R.id.et_password_confirm)).setText(confirm);
    }

    /** The change is sent in PasswordChange's order of fields and its reply shown. */
    @Test
    public void changePassword() throws Exception {
        SettingsActivity activity = open("profile");
        // The profile screen and the password form share the id btn_change_password: this click
        // opens the form, and after the swap the same lookup finds the form's submit button.
        activity.findViewById(R.id.btn_change_password).performClick();
        assertTrue(shown(activity) instanceof ChangePasswordFragment);

        typePasswords(activity, "secret1", "better1", "better1");
        activity.findViewById(R.id.btn_change_password).performClick();

        waitFor(() -> app().getString(R.string.password_change_success).equals(snackbar(activity)));
        // The last password_change body carries the old password under "oldPassword" and the
        // confirmation under "confirmNewPassword".
        assertEquals("secret1", server.received("v1/user/password_change").get(server.received("v1/user/password_change").size() - 1).get("oldPassword").getAsString());
        assertEquals("better1", server.received("v1/user/password_change").get(server.received("v1/user/password_change").size() - 1).get("confirmNewPassword").getAsString());
        // This sign-in uses the new password, which is valid only once the change has been
        // applied.
        TestBackend.signIn("settings" + users + "@example.com", "better1");
    }

    /** The rules: more than 5 characters each, the confirmation must match; a wrong old password is refused. */
    @Test
    public void passwordRulesAndErrorReply() throws Exception {
        SettingsActivity activity = open("profile");
        activity.findViewById(R.id.btn_change_password).performClick();
        // Called only to idle the looper, so the form's views exist before they are looked up.
        shown(activity);
        View submit = activity.findViewById(R.id.btn_change_password);

        // "short" is exactly 5 characters, which fails the more-than-5 rule, so submit is disabled
        // and the new-password field shows an error.
        typePasswords(activity, "secret1", "short", "short");
        assertFalse(submit.isEnabled());
        assertEquals(app().getString(R.string.provide_proper_password), ((TextInputLayout) activity.findViewById(R.id.til_password_new)).getError().toString());

        // Both new passwords are long enough but differ, so the error moves to the confirmation
        // field.
        typePasswords(activity, "secret1", "better1", "better2");
        assertFalse(submit.isEnabled());
        assertEquals(app().getString(R.string.password_not_match), ((TextInputLayout) activity.findViewById(R.id.til_password_confirm)).getError().toString());

        int sent = server.received("v1/user/password_change").size();
        // With a valid form but a wrong old password, submit is enabled; the request is sent
        // (count + 1) and the refusal comes back as try_again.
        typePasswords(activity, "wrong11", "better1", "better1");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> app().getString(R.string.try_again).equals(snackbar(activity)));
        assertEquals(sent + 1, server.received("v1/user/password_change").size());
    }

    /** Rotation keeps the password screen; leaving it before the reply arrives is safe. */
    @Test
    public void passwordScreenSurvivesRotationAndEarlyBack() throws Exception {
        // Built by hand instead of through open() so the controller stays available for
        // recreate().
        TestBackend.signIn("settings" + (++users) + "@example.com", "secret1");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app(), SettingsActivity.class).putExtra("settings", "profile")).setup();
        controller.get().findViewById(R.id.btn_change_password).performClick();
        shown(controller.get());
        // recreate() simulates a configuration change; the fragment manager must restore
        // ChangePasswordFragment on the new activity.
        controller.recreate();
        SettingsActivity activity = controller.get();
        assertTrue(shown(activity) instanceof ChangePasswordFragment);

        typePasswords(activity, "secret1", "better1", "better1");
        // Holding the backend's lock keeps its reply back until the screen is left.
        synchronized (server) {
            // The request goes out while the reply is held back, and back is pressed before it can
            // be delivered.
            activity.findViewById(R.id.btn_change_password).performClick();
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof ProfileSettingsFragment);
        }
        // With the lock released, the real-time sleep lets the reply arrive, and idle() delivers
        // it after the form is gone; the test passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chosen type is stored under "mapType" and checked when the dialog opens again. */
    @Test
    public void mapTypeIsStoredAndShownChecked() throws Exception {
        SettingsActivity activity = open("general");
        activity.findViewById(R.id.btn_map_mode).performClick();
        MapTypeDialogFragment first = dialog(activity, MapTypeDialogFragment.class);
        // With nothing stored yet, the normal type is checked.
        assertTrue(((RadioButton) first.getView().findViewById(R.id.rb_normal)).isChecked());

        first.getView().findViewById(R.id.rb_satellite).performClick();
        // Picking satellite stores 2 under "mapType" at once, without any confirm step.
        assertEquals(2, PreferenceStore.getInt(app(), "mapType"));
        // Dismissing here makes the next click create a new dialog.
        first.dismiss();

        activity.findViewById(R.id.btn_map_mode).performClick();
        MapTypeDialogFragment second = dialog(activity, MapTypeDialogFragment.class);
        // A new instance cannot carry the old view state, so the checked button below must come
        // from the stored value.
        assertTrue(second != first);
        assertTrue(((RadioButton) second.getView().findViewById(R.id.rb_satellite)).isChecked());
        assertFalse(((RadioButton) second.getView().findViewById(R.id.rb_normal)).isChecked());
    }

    /** Cancel closes the dialog and leaves everything as it was; confirm clears the stored state and starts over. */
    @Test
    public void signOut() throws Exception {
        SettingsActivity activity = open("profile");
        activity.findViewById(R.id.btn_sign_out).performClick();
        dialog(activity, SignOutDialogFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        // Cancel dismisses the dialog, starts no activity and leaves the token in storage.
        assertNull(dialog(activity, SignOutDialogFragment.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(PreferenceStore.getString(app(), "Authentication").length() > 0);

        activity.findViewById(R.id.btn_sign_out).performClick();
        // Confirm signs out with no backend wait in the test; assertStartedOver checks the result
        // straight away.
        dialog(activity, SignOutDialogFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        assertStartedOver(activity);
    }

    /** Cancel closes the dialog; confirm deletes the account, so its email signs up anew, and starts over. */
    @Test
    public void deleteAccount() throws Exception {
        SettingsActivity activity = open("profile");
        String email = "settings" + users + "@example.com";
        // Kept so the test can later show that the same email leads to a different account.
        String userId = PreferenceStore.getString(app(), "UserId");
        activity.findViewById(R.id.btn_delete_account).performClick();
        dialog(activity, DeleteAccountDialogFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        assertNull(dialog(activity, DeleteAccountDialogFragment.class));

        activity.findViewById(R.id.btn_delete_account).performClick();
        dialog(activity, DeleteAccountDialogFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        // Deletion waits for the backend, so the test polls until the token has been cleared.
        waitFor(() -> PreferenceStore.getString(app(), "Authentication") == null);
        assertStartedOver(activity);
        // Signing in with the old email now returns a new user id, which shows the previous
        // account is gone.
        assertNotEquals(userId, TestBackend.signIn(email, "secret1").getUser().getId());
    }

    /** An error reply to the deletion clears nothing and starts nothing. */
    @Test
    public void deleteAccountErrorReplyClearsNothing() throws Exception {
        SettingsActivity activity = open("profile");
        // The stored token is overwritten so the backend refuses the deletion.
        PreferenceStore.putString(app(), "Authentication", "expired");
        activity.findViewById(R.id.btn_delete_account).performClick();
        dialog(activity, DeleteAccountDialogFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        // There is no condition to wait for, since nothing should change; a fixed real-time wait
        // lets the reply arrive, and idle() delivers it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("expired", PreferenceStore.getString(app(), "Authentication"));
    }

    /**
     * After a confirmed sign-out or deletion, MainActivity is started as a new, cleared task and
     * every entry in "carpinPreferences" is gone.
     */
    private static void assertStartedOver(SettingsActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set while allowing any others.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(app().getSharedPreferences("carpinPreferences", 0).getAll().isEmpty());
    }
}
