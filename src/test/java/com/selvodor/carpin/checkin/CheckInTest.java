/*
 * Drives the home screen's check-in flow end to end against a shared test backend, with a shadowed
 * address book standing in for geocoding. Each test starts from the home map with two located
 * circle members. It then walks the dialog stack: the map picker first, then the confirm screen,
 * then the result dialog. Along the way it checks the coordinates passed between screens, the
 * markers on each embedded map, and the push notification the backend receives. The picker and the
 * confirm screen both sit in the support fragment manager under the tag "checkInDialog", while
 * their map fragments live in the platform fragment manager.
 */
package com.selvodor.carpin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.selvodor.carpin.CheckInResultDialog;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.HomeFixtures;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The address-book shadow replaces the app's address lookup for every test here, so searches and
 * reverse lookups resolve from the fixture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeFixtures.AddressBook.class)
public class CheckInTest {
    /**
     * Static, so one backend serves the whole class and keeps every request it receives across
     * tests; push checks therefore compare against a count taken first.
     */
    private static BackendServer server;
    private Context app;
    private HomeFixtures.Circle circle;
    private HomeActivity activity;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Ann, at 40.0, 28.0, and Bea, at 40.1, 28.1, on the home map. */
    @Before
    public void openHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.startProviders();
        // Cleared before each test because the third test empties the address book's found
        // entries, which would otherwise leak into later tests.
        HomeFixtures.AddressBook.reset();
        circle = HomeFixtures.circleWithMember();
        // The first two numbers are latitude and longitude; the picker's starting point is read
        // back from these in the first test.
        HomeFixtures.storeLocation(circle.me, 40.0, 28.0, 0.5, HomeFixtures.now());
        HomeFixtures.storeLocation(circle.member, 40.1, 28.1, 0.5, HomeFixtures.now());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);
        // Setup blocks until both members' markers are on the home map, so every test starts with
        // locations loaded.
        TestBackend.await(() -> map.getMarkers().size() == 2);
    }

    /**
     * The picker starts at the user's location; a search or a tap moves the point; Check in
     * confirms it, and Change comes back.
     */
    @Test
    public void pickerMovesThePointAndChecksInThere() {
        shadowOf(activity).clickMenuItem(R.id.item_check_in);
        shadowOf(Looper.getMainLooper()).idle();
        CheckInMapFragment picker = (CheckInMapFragment) activity.getSupportFragmentManager().findFragmentByTag("checkInDialog");
        // The picker receives its start point under the keys "lat" and "lon", while the confirm
        // screen below reads "lat" and "long".
        assertEquals(40.0, picker.getArguments().getDouble("lat"), 1e-9);
        assertEquals(28.0, picker.getArguments().getDouble("lon"), 1e-9);
        GoogleMap map = map(R.id.map_checkin);
        assertEquals(new LatLng(40.0, 28.0), onlyMarker(map).getPosition());

        EditText search = (EditText) activity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText("Main St");
        // Sending the search editor action runs the lookup; idling the main looper lets its result
        // move the marker before the assertion.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(41.0, 29.0), onlyMarker(map).getPosition());
        // A map tap overrides the searched point, and onlyMarker shows the marker is moved rather
        // than a second one added.
        map.performMapClick(new LatLng(41.5, 29.5));
        assertEquals(new LatLng(41.5, 29.5), onlyMarker(map).getPosition());

        picker.getView().findViewById(R.id.btn_check_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm screen takes over the same "checkInDialog" tag, so this lookup now returns
        // the replacement fragment.
        Fragment confirm = activity.getSupportFragmentManager().findFragmentByTag("checkInDialog");
        assertEquals(CheckInConfirmFragment.class, confirm.getClass());
        assertEquals(41.5, confirm.getArguments().getDouble("lat"), 1e-9);
        assertEquals(29.5, confirm.getArguments().getDouble("long"), 1e-9);
        // The address is reverse-resolved from the tapped point 41.5, 29.5 through the fixture
        // address book.
        assertEquals("1 Main St", confirm.getArguments().getString("address"));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment));
        // Leaving the picker must remove both embedded fragments; they are registered in two
        // different fragment managers, so each is checked in its own.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.map_checkin));

        // Change goes back to the picker at the point.
        confirm.getView().findViewById(R.id.Change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckInMapFragment.class, activity.getSupportFragmentManager().findFragmentByTag("checkInDialog").getClass());
        // The reopened picker starts at the point that was confirmed, not at the user's own
        // location.
        assertEquals(new LatLng(41.5, 29.5), onlyMarker(map(R.id.map_checkin)).getPosition());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment));
    }

    /** The point on the confirm map; Select shows the result and sends the check-in to the circle. */
    @Test
    public void selectSendsTheCheckInToTheCircle() {
        // Built directly with the arguments the picker would pass, so this test skips the picker.
        CheckInConfirmFragment confirm = new CheckInConfirmFragment();
        Bundle args = new Bundle();
        args.putDouble("lat", 41.5);
        args.putDouble("long", 29.5);
        args.putString("address", "1 Main St");
        confirm.setArguments(args);
        confirm.show(activity.getSupportFragmentManager().beginTransaction(), "checkInDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Main St", ((TextView) confirm.getView().findViewById(R.id.myAddress)).getText().toString());
        assertEquals(new LatLng(41.5, 29.5), onlyMarker(map(R.id.mapp)).getPosition());

        // Baseline count, since earlier tests on the shared server may already have recorded
        // notifications.
        int pushes = server.received("api/v1/notifications").size();
        confirm.getView().findViewById(R.id.Select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result dialog is a platform fragment under its own tag, found through the activity's
        // platform fragment manager.
        CheckInResultDialog result = (CheckInResultDialog) activity.getFragmentManager().findFragmentByTag("checkInDialogFragment");
        assertEquals("1 Main St", result.getArguments().getString("locationAddress"));
        assertSame(result.getDialog(), ShadowDialog.getLatestDialog());
        assertEquals("1 Main St", shadowOf((AlertDialog) result.getDialog()).getMessage().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("checkInDialog"));

        // The push goes out asynchronously, so the test polls until exactly one more notification
        // arrives, then reads that one by the baseline index.
        TestBackend.await(() -> server.received("api/v1/notifications").size() == pushes + 1);
        JsonObject push = server.received("api/v1/notifications").get(pushes);
        assertEquals(1, push.getAsJsonArray("include_player_ids").size());
        // Only the other member's push id is targeted; the sender is not notified of their own
        // check-in.
        assertEquals(circle.memberPushId, push.getAsJsonArray("include_player_ids").get(0).getAsString());
        assertEquals("checkIn", push.getAsJsonObject("data").get("notifyType").getAsString());
        assertEquals(circle.me, push.getAsJsonObject("data").get("fromId").getAsString());
        assertEquals("ANN checked in at 1 Main St", push.getAsJsonObject("contents").get("en").getAsString());
    }

    /** A point whose address cannot be resolved keeps the picker open. */
    @Test
    public void aPointWithoutAnAddressKeepsThePickerOpen() {
        // With no resolvable addresses, pressing Check in cannot build a confirm screen.
        HomeFixtures.AddressBook.found.clear();
        int pushes = server.received("api/v1/notifications").size();
        shadowOf(activity).clickMenuItem(R.id.item_check_in);
        shadowOf(Looper.getMainLooper()).idle();
        CheckInMapFragment picker = (CheckInMapFragment) activity.getSupportFragmentManager().findFragmentByTag("checkInDialog");
        picker.getView().findViewById(R.id.btn_check_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(picker, activity.getSupportFragmentManager().findFragmentByTag("checkInDialog"));
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.map_checkin));
        // No notification is sent for an unresolved point.
        assertEquals(pushes, server.received("api/v1/notifications").size());
    }

    /** The map of an embedded map fragment, held by the activity's platform fragment manager. */
    private GoogleMap map(int id) {
        // A one-element array holds the map because the callback lambda cannot assign a local
        // variable; idling runs getMapAsync's callback before the value is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Marker onlyMarker(GoogleMap map) {
        // Fails unless exactly one marker exists, so every position check also proves that old
        // markers were cleared.
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0);
    }
}
