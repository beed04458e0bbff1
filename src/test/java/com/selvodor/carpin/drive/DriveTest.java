/*
 * Drives DriveActivity's intro and its per-member drive-alert list against a shared test backend.
 * Before each test it builds a circle "Family" with two named members: Ann, who is signed in
 * through the stored token, and Bea, who joins by code. It then records that circle as the last
 * joined one, which is the circle the screen loads. Tests toggle a row's switch, wait for the
 * update reply to re-enable it, and read the request body the backend recorded. Setting ids are
 * fetched straight from the backend by list position to build that request's path.
 */
package com.selvodor.carpin.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.ApiService;
import com.selvodor.carpin.network.RestClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    private static BackendServer server;
    /**
     * A REST client separate from the app's own, used for setup and for reading settings back
     * outside the UI.
     */
    private final ApiService api = new RestClient().getApiService();
    private Context app;
    private String circleId;
    private String circleCode;
    /**
     * Kept so a test can later swap the stored token and view the screen as Bea.
     */
    private String beaToken;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Me ("Ann", signed in) and "Bea" in my circle, which is the last joined one. */
    @Before
    public void circleWithMember() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers Picasso's content provider under this authority so Picasso can get its context
        // in this test environment.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        // Random addresses keep each test's accounts and circle separate on the shared backend.
        AuthenticationResponse.Data bea = api.authenticateUser(
                new AuthenticationUser("bea-" + UUID.randomUUID() + "@example.com", "secret1")).execute().body().getData();
        api.updateUser(bea.getToken(), named("Bea")).execute();
        beaToken = bea.getToken();
        TestBackend.signIn("ann-" + UUID.randomUUID() + "@example.com", "secret1");
        String token = PreferenceStore.getString(app, "Authentication");
        api.updateUser(token, named("Ann")).execute();
        CircleCreateResponse.Data circle = api.createCircle(token, new CircleCreation("Family")).execute().body().getData();
        circleCode = circle.getCircle().getCircleCodePool().getCode();
        api.joinCircle(bea.getToken(), new CircleCode(circleCode)).execute();
        circleId = String.valueOf(circle.getCircle().getId());
        // The drive screen reads this preference to choose which circle's settings to load.
        PreferenceStore.putString(app, "LastJoinedCircle", circleId);
    }

    /** The intro shows until it has been seen; Start leads to the settings. */
    @Test
    public void introShowsUntilSeenAndStartLeadsToSettings() {
        Activity first = Robolectric.buildActivity(DriveActivity.class).setup().get();
        // On the first run the intro is shown in place of the list.
        assertNull(first.findViewById(R.id.rv_drive));
        first.findViewById(R.id.btn_start).performClick();
        settle();
        assertEquals("Drive alerts", ((TextView) first.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(first.findViewById(R.id.rv_drive));

        // The intro is remembered as seen, so a new activity opens straight on the list.
        Activity again = Robolectric.buildActivity(DriveActivity.class).setup().get();
        assertNull(again.findViewById(R.id.btn_start));
        assertNotNull(again.findViewById(R.id.rv_drive));
    }

    /** Each member's drive alert comes from the backend; a switch updates it and shows the reply. */
    @Test
    public void switchUpdatesMemberDriveAlert() {
        RecyclerView list = openSettings();
        // Row 1 is Bea, the member who joined; all of her alerts start switched off, with the
        // pause label shown.
        View bea = list.getChildAt(1);
        assertEquals("Bea", ((TextView) bea.findViewById(R.id.tv_name)).getText().toString());
        Switch beaSwitch = bea.findViewById(R.id.sw_drive);
        assertFalse(beaSwitch.isChecked());
        assertEquals(View.VISIBLE, bea.findViewById(R.id.tv_pause).getVisibility());

        tap(beaSwitch);
        // The switch is disabled while its update is in flight, and re-enabled when the reply is
        // handled.
        assertFalse(beaSwitch.isEnabled());
        TestBackend.await(beaSwitch::isEnabled);
        // The update goes to a path ending in the setting's id; a willNotify of 1 turns the alert
        // on.
        List<JsonObject> sent = server.received("v1/circle/drive_settings/update/" + settingId(1));
        assertEquals(1, sent.get(0).get("willNotify").getAsInt());
        assertTrue(beaSwitch.isChecked());
        assertEquals(View.GONE, bea.findViewById(R.id.tv_pause).getVisibility());
    }

    /** A switched row scrolled away and back shows its new state. */
    @Test
    public void switchedRowKeepsItsStateWhenScrolledBack() throws Exception {
        // Twelve more members make the list longer than the screen, so scrolling recycles Bea's
        // row.
        for (int i = 0; i < 12; i++) {
            api.joinCircle(api.authenticateUser(new AuthenticationUser("m-" + UUID.randomUUID() + "@example.com", "secret1"))
                    .execute().body().getData().getToken(), new CircleCode(circleCode)).execute();
        }
        RecyclerView list = openSettings();
        Switch beaSwitch = list.getChildAt(1).findViewById(R.id.sw_drive);
        tap(beaSwitch);
        TestBackend.await(beaSwitch::isEnabled);
        // Scrolling 5000 pixels down and then back rebinds Bea's row from adapter data, not from
        // the old view.
        list.scrollBy(0, 5000);
        settle();
        list.scrollBy(0, -5000);
        settle();
        View bea = list.getChildAt(1);
        assertTrue(((Switch) bea.findViewById(R.id.sw_drive)).isChecked());
        assertEquals(View.GONE, bea.findViewById(R.id.tv_pause).getVisibility());
    }

    /** Each member has their own alerts: Ann's switch for Bea leaves what Bea sees off. */
    @Test
    public void alertsAreEachMembersOwn() {
        Switch beaSwitch = openSettings().getChildAt(1).findViewById(R.id.sw_drive);
        tap(beaSwitch);
        TestBackend.await(beaSwitch::isEnabled);
        assertTrue(beaSwitch.isChecked());

        // With Bea's token stored, the next screen loads her own settings, and both rows are still
        // off.
        PreferenceStore.putString(app, "Authentication", beaToken);
        RecyclerView beasView = openSettings();
        for (int i = 0; i < 2; i++) {
            assertFalse(((Switch) beasView.getChildAt(i).findViewById(R.id.sw_drive)).isChecked());
        }
    }

    /** The service sends its update for setting "146", switching it off, before its work ends. */
    @Test
    public void updateServiceSendsItsSetting() {
        DriveUpdateIntentService service = Robolectric.buildService(DriveUpdateIntentService.class).create().get();
        // The work runs synchronously on the test thread, so its request is recorded when the call
        // returns and no wait is needed.
        service.onHandleWork(new Intent(app, DriveUpdateIntentService.class));
        assertEquals(1, server.received("v1/circle/drive_settings/update/146").size());
        assertEquals(0, server.received("v1/circle/drive_settings/update/146").get(0).get("willNotify").getAsInt());
    }

    @Test
    public void errorRepliesLeaveListEmptyAndSwitchUsable() {
        // An unknown circle id gets an error reply and an empty list.
        PreferenceStore.putString(app, "LastJoinedCircle", "999999");
        RecyclerView empty = openSettings();
        assertEquals(0, empty.getChildCount());

        PreferenceStore.putString(app, "LastJoinedCircle", circleId);
        RecyclerView list = openSettings();
        Switch beaSwitch = list.getChildAt(1).findViewById(R.id.sw_drive);
        // Read before the token is replaced, since this lookup uses the stored token too.
        String beaSetting = settingId(1);
        // With a bad token the update is still sent, and its error reply leaves the switch enabled
        // and in the tapped state.
        PreferenceStore.putString(app, "Authentication", "expired");
        tap(beaSwitch);
        TestBackend.await(beaSwitch::isEnabled);
        assertEquals(1, server.received("v1/circle/drive_settings/update/" + beaSetting).size());
        assertTrue(beaSwitch.isChecked());
    }

    /** Opens the drive screen after its intro was seen and waits for the settings load. */
    private RecyclerView openSettings() {
        // Marking the intro as seen makes the activity open directly on the list.
        PreferenceStore.putString(app, "isDriveInfoSeen", "true");
        Activity activity = Robolectric.buildActivity(DriveActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar is hidden once the settings reply is handled, so this waits for the
        // load.
        TestBackend.await(() -> progress.getVisibility() == View.GONE);
        settle();
        return activity.findViewById(R.id.rv_drive);
    }

    private String settingId(int position) {
        try {
            // Uses the same list position as the screen's row, so it relies on the backend
            // returning settings in the order the list shows them.
            return String.valueOf(api.getCircleDriveSettings(PreferenceStore.getString(app, "Authentication"), circleId)
                    .execute().body().getData().getSettings().get(position).getId());
        } catch (Exception e) {
            // Wraps checked exceptions so callers can use it inside assertions without declaring
            // them.
            throw new AssertionError(e);
        }
    }

    /** A finger on the switch: pressed, then clicked. */
    private static void tap(Switch view) {
        // Pressing before the click makes the tap look like the user's touch rather than a
        // programmatic change.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static UserUpdate named(String name) {
        UserUpdate update = new UserUpdate();
        update.setName(name);
        return update;
    }

    /** Runs the layout frames after a swap or a load. */
    private static void settle() {
        // Advances the main looper by 200 ms so that posted layout and bind work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
