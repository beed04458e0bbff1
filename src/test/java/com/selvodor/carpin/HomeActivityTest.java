/*
 * Drives HomeActivity in Robolectric against a local backend that is started once per class, with
 * its providers restarted before each test. Each test stores a circle, and sometimes locations,
 * through HomeFixtures, builds the activity, then polls with TestBackend.await until asynchronous
 * replies show up on the map or in the backend's received requests. The tests cover member markers
 * and the card opened by a tap, the push that asks a member to turn on location, a device fix
 * passing through LocationUpdatesService to the broadcast, the store and the map, the intents
 * behind each menu item, and the screen staying empty when data is missing or the circle reply is
 * an error.
 */
package com.selvodor.carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.circle.CircleActivity;
import com.selvodor.carpin.drive.DriveActivity;
import com.selvodor.carpin.home.LocationAlertDialogFragment;
import com.selvodor.carpin.home.LocationUpdatesService;
import com.selvodor.carpin.places.PlacesActivity;
import com.selvodor.carpin.settings.SettingsActivity;
import com.selvodor.carpin.sos.SosActivity;
import com.selvodor.carpin.userLocationDetail.TripDetailBottomSheet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Shared by all tests; received(path) lists the request bodies sent to that path, so tests
     * count them before and after an action.
     */
    private static BackendServer server;
    private Context app;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void startProviders() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts from freshly started providers.
        TestBackend.startProviders();
    }

    /** Members at their stored locations, in the stored map type; a tap opens the card. */
    @Test
    public void membersShowAtTheirLastLocationAndATapOpensTheirCard() throws Exception {
        HomeFixtures.Circle circle = HomeFixtures.circleWithMember();
        PreferenceStore.putInt(app, "mapType", 4);
        // Two fixes for the same member; the older one is 600 before now and must not be the one
        // shown.
        HomeFixtures.storeLocation(circle.member, 40.9, 28.9, 0.9, HomeFixtures.now() - 600);
        HomeFixtures.storeLocation(circle.member, 41.01, 29.02, 0.87, HomeFixtures.now());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);

        // Exactly one marker, placed at the newer fix, 41.01 and 29.02.
        TestBackend.await(() -> map.getMarkers().size() == 1);
        Marker bea = map.getMarkers().get(0);
        assertEquals("Bea", bea.getTitle());
        assertEquals(41.01, bea.getPosition().latitude, 1e-9);
        assertEquals(29.02, bea.getPosition().longitude, 1e-9);
        assertEquals(4, map.getMapType());

        map.performMarkerClick(bea);
        // The card is added through the fragment manager, so the main looper is idled before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        TripDetailBottomSheet card = (TripDetailBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("tripDetail");
        // A stored battery level of 0.87 is shown as "%87 ", with the percent sign first and a
        // trailing space.
        assertEquals("%87 ", ((TextView) card.getView().findViewById(R.id.tv_battery)).getText().toString());
    }

    /** The request to turn location on goes to the member as a push. */
    @Test
    public void askingAMemberToTurnOnLocationSendsAPush() throws Exception {
        HomeFixtures.Circle circle = HomeFixtures.circleWithMember();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog is shown directly with the member's push id and name, and the looper is idled
        // so that it is added.
        LocationAlertDialogFragment.newInstance(circle.memberPushId, "Bea").show(activity.getSupportFragmentManager(), "locationAlert");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationAlert");
        assertEquals("Bea's " + app.getString(R.string.location_settings_off_message),
                ((TextView) alert.getView().findViewById(R.id.tv_caution)).getText().toString());

        // Taking the count first means the new push is the one at index pushes, whatever earlier
        // tests sent.
        int pushes = server.received("api/v1/notifications").size();
        alert.getView().findViewById(R.id.btn_send).performClick();
        TestBackend.await(() -> server.received("api/v1/notifications").size() == pushes + 1);
        JsonObject push = server.received("api/v1/notifications").get(pushes);
        // The push is addressed through include_player_ids; its data carries the alert type and
        // the sender's id, and its English text begins with "ANN ".
        assertEquals(circle.memberPushId, push.getAsJsonArray("include_player_ids").get(0).getAsString());
        assertEquals("locationAlert", push.getAsJsonObject("data").get("notifyType").getAsString());
        assertEquals(circle.me, push.getAsJsonObject("data").get("fromId").getAsString());
        assertEquals("ANN " + app.getString(R.string.enable_location_service_message),
                push.getAsJsonObject("contents").get("en").getAsString());
        // After sending, the dialog is dismissed and no longer found by its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("locationAlert"));
    }

    /**
     * A fix from the device reaches the bound service, which broadcasts it and has the
     * worker store it with the battery level; the user then shows on the map there. Unbound, the
     * service goes foreground with its notification.
     */
    @Test
    public void aFixIsSharedThroughTheServiceAndTheWorker() throws Exception {
        HomeFixtures.Circle circle = HomeFixtures.circleWithMember();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A sticky broadcast with level 87 is what the worker later stores as 0.87.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class).create();
        // Binding to LocationUpdatesService is routed to this service instance's binder, so the
        // activity's bind reaches the same service that gets the fix.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.get().onBind(new Intent(app, LocationUpdatesService.class)));
        List<Location> broadcast = new ArrayList<>();
        // Collects each local broadcast of a fix; exactly one is expected for the single simulated
        // fix.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra("com.selvodor.carpin.location"));
            }
        }, new IntentFilter("com.selvodor.carpin.broadcast"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(28.5);
        fix.setTime(System.currentTimeMillis());
        // The fix enters through the shadow LocationManager, as a real GPS update would.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        // The marker is titled Ann, the signed-in user, and placed at the simulated fix.
        TestBackend.await(() -> map.getMarkers().size() == 1);
        assertEquals(1, broadcast.size());
        assertEquals("Ann", map.getMarkers().get(0).getTitle());
        assertEquals(40.5, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        List<Object> stored = new ArrayList<>();
        // Reads locations/<own id> once; each child is one stored fix, and exactly one is
        // expected, carrying the battery level and coordinates.
        FirebaseDatabase.getInstance().getReference("locations").child(circle.me).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) stored.add(child.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestBackend.await(() -> stored.size() == 1);
        assertEquals(0.87, ((Number) ((Map<?, ?>) stored.get(0)).get("batteryLevel")).doubleValue(), 1e-9);
        assertEquals(28.5, ((Number) ((Map<?, ?>) stored.get(0)).get("longitude")).doubleValue(), 1e-9);

        // Once no client is bound, the service goes foreground; its notification text is the last
        // fix as "(lat, lng)".
        service.unbind();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("(40.5, 28.5)", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Location updated: "));
    }

    /** The menu opens the other screens with what they read. */
    @Test
    public void menuOpensTheOtherScreens() throws Exception {
        HomeFixtures.Circle circle = HomeFixtures.circleWithMember();
        HomeFixtures.storeLocation(circle.member, 41.01, 29.02, 0.57, HomeFixtures.now());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);
        // Waiting for the marker makes sure the circle has loaded before the menu items read it.
        TestBackend.await(() -> map.getMarkers().size() == 1);

        Intent places = open(activity, R.id.item_places, PlacesActivity.class);
        // The places screen gets the only stored location as its bounds.
        assertEquals(41.01, places.getDoubleExtra("latBounds", 0), 1e-9);
        assertEquals(29.02, places.getDoubleExtra("lngBounds", 0), 1e-9);
        // The SOS screen gets the circle's members as a JSON string that contains the quoted name
        // "Bea".
        assertTrue(open(activity, R.id.item_sos, SosActivity.class).getStringExtra("circleUsers").contains("\"Bea\""));
        assertNull(open(activity, R.id.item_drive, DriveActivity.class).getExtras());
        // CircleActivity tells its three actions apart by the action_circle extra, and
        // SettingsActivity tells its two screens apart by the settings extra.
        assertEquals("create_circle", open(activity, R.id.item_create_circle, CircleActivity.class).getStringExtra("action_circle"));
        assertEquals("join_circle", open(activity, R.id.item_join_circle, CircleActivity.class).getStringExtra("action_circle"));
        assertEquals("share_code", open(activity, R.id.item_share_code, CircleActivity.class).getStringExtra("action_circle"));
        assertEquals("general", open(activity, R.id.item_settings, SettingsActivity.class).getStringExtra("settings"));
        assertEquals("profile", open(activity, R.id.item_profile, SettingsActivity.class).getStringExtra("settings"));
    }

    /**
     * Without a stored location a member stays off the map and the check-in has no start; an
     * error reply for the circle leaves the map empty.
     */
    @Test
    public void noStoredLocationOrAnErrorReplyLeavesTheMapEmpty() throws Exception {
        HomeFixtures.circleWithMember();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);
        // Nothing changes on screen here, so there is nothing to await; the test just waits a
        // fixed time.
        waitABit();
        assertTrue(map.getMarkers().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.item_check_in);
        // Check-in without a known location shows a toast and opens no dialog.
        assertEquals(app.getString(R.string.location_unknown), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("checkInDialog"));

        // The backend answers an error for circle 999999, so even the user's own stored location
        // must not put a marker on the map.
        PreferenceStore.putString(app, "LastJoinedCircle", "999999");
        HomeFixtures.storeLocation(PreferenceStore.getString(app, "UserId"), 41.0, 29.0, 0.5, HomeFixtures.now());
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap otherMap = HomeFixtures.map(other);
        waitABit();
        assertTrue(otherMap.getMarkers().isEmpty());
        shadowOf(other).clickMenuItem(R.id.item_sos);
        // With no circle loaded, SOS starts no screen.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    private static Intent open(HomeActivity activity, int item, Class<?> screen) {
        shadowOf(activity).clickMenuItem(item);
        // getNextStartedActivity takes the intent off the queue, so each call to open sees only
        // the screen its own click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Gives replies that change nothing on screen the time to arrive. */
    private static void waitABit() {
        // The await condition ignores app state and is only a one-second delay.
        long end = System.currentTimeMillis() + 1000;
        TestBackend.await(() -> System.currentTimeMillis() > end);
    }
}
