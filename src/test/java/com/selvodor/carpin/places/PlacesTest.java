/*
 * Robolectric tests for the places feature: PlacesActivity with its intro, list, picker and
 * settings fragments, the geofence receiver and job service, and the free limit on places. A
 * backend server runs for the whole class. Each test starts with a newly signed-in user who owns a
 * circle that a second user has joined. The REST API is used both to seed data and to check what
 * the app changed. Helpers idle the main looper, read the fragment in the container, press toolbar
 * items and wait on conditions. Tests check the requests the server received and the geofences
 * registered with the location client. Two Geocoder shadows supply either a fixed address or a
 * network error for place search.
 */
package com.selvodor.carpin.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.selvodor.carpin.ErrorDialogFragment;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.PremiumTwoActivity;
import com.selvodor.carpin.network.ApiService;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.places.model.PlaceCreation;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import backend.BackendServer;

/** Places: intro, list and free limit, picking, saving with a geofence, alerts, delete, fence events. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Shared by every test; it keeps each received request body per path, which the tests read
     * back.
     */
    private static BackendServer server;
    private static ApiService api;

    private Application app;
    private String circleId;
    /**
     * The signed-in user's token, copied from preferences; API checks use it even after a test
     * overwrites the stored one.
     */
    private String token;

    @BeforeClass
    public static void startBackend() {
        // As on a phone, Retrofit must see the Android VM, so that it answers on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        // Runs after the property is set, so the server and the clients built later see the Dalvik
        // VM name.
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Me ("Ann", signed in, location granted) and "Bea" in my circle, the last joined one. */
    @Before
    public void circleWithMember() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new RestClient().getApiService();
        // Robolectric does not start content providers on its own; Picasso gets its context from
        // this provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Random emails keep each test's users distinct on the server, which is shared across the
        // class.
        AuthenticationResponse.Data bea = api.authenticateUser(
                new AuthenticationUser("bea-" + UUID.randomUUID() + "@example.com", "secret1")).execute().body().getData();
        api.updateUser(bea.getToken(), named("Bea")).execute();
        // Signing in stores the token under Authentication, which the next line reads.
        TestBackend.signIn("ann-" + UUID.randomUUID() + "@example.com", "secret1");
        token = PreferenceStore.getString(app, "Authentication");
        api.updateUser(token, named("Ann")).execute();
        CircleCreateResponse.Data circle = api.createCircle(token, new CircleCreation("Family")).execute().body().getData();
        // The second member joins with the circle's code, so both users appear in place settings.
        api.joinCircle(bea.getToken(), new CircleCode(circle.getCircle().getCircleCodePool().getCode())).execute();
        circleId = String.valueOf(circle.getCircle().getId());
        // Stores the new circle id under LastJoinedCircle before any activity is opened.
        PreferenceStore.putString(app, "LastJoinedCircle", circleId);
    }

    /** The intro shows first until it has been seen; Start leads to the list. */
    @Test
    public void introShowsUntilSeenThenList() {
        // isPlacesInfoSeen is not set yet, so the intro fragment comes first.
        PlacesActivity first = open();
        assertTrue(shown(first) instanceof PlaceInfoFragment);
        shown(first).getView().findViewById(R.id.btn_start).performClick();
        assertTrue(shown(first) instanceof PlacesFragment);

        // After Start, a newly opened activity goes straight to the list.
        assertTrue(shown(open()) instanceof PlacesFragment);
    }

    /** The circle's places come from the backend; a row opens that place's settings. */
    @Test
    public void listShowsCirclePlacesAndRowOpensSettings() throws Exception {
        // Place type 4; the row's arguments carry the school icon for it.
        String placeId = createPlace("School", 4);
        PlacesActivity activity = openList();
        RecyclerView list = view(activity, R.id.rv_saved_places);
        TestBackend.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("School", ((TextView) row.findViewById(R.id.tv_place_name)).getText().toString());
        // createPlace always uses the address 1 Main St.
        assertEquals("1 Main St", ((TextView) row.findViewById(R.id.tv_place_address)).getText().toString());

        row.performClick();
        Fragment settings = shown(activity);
        assertTrue(settings instanceof PlaceSettingsFragment);
        assertEquals(placeId, settings.getArguments().getString("savedCirclePlaceId"));
        assertEquals(R.drawable.ic_school, settings.getArguments().getInt("icon_resource_id"));
    }

    /** A searched address and the radius control set the place; Next hands it to the host. */
    @Test
    @Config(shadows = AddressBook.class)
    public void pickPlaceFromSearchAndRadius() throws Exception {
        PlacesActivity activity = openList();
        // With no places yet, the house button goes straight to the picker.
        view(activity, R.id.btn_house).performClick();
        assertTrue(shown(activity) instanceof PlacePickerFragment);
        GoogleMap map = map(view(activity, R.id.map));
        Thread.sleep(2500); // the search stream subscribes 2 s after the screen starts

        ((SeekBar) view(activity, R.id.seek_area)).setProgress(3); // the bar set before any point is chosen
        ((EditText) view(activity, R.id.et_place_name)).setText("Home");
        AutoCompleteTextView search = view(activity, R.id.tv_search);
        // The test waits 1.1 s of wall time and then advances the paused main looper by 1.6 s
        // before it reads the adapter.
        search.setText("1 Main");
        Thread.sleep(1100);
        idleFor(1600);
        TestBackend.await(() -> search.getAdapter().getCount() == 1);
        // AddressBook returns one address for any query, so the adapter holds exactly one
        // suggestion.
        assertEquals("1 Main St", ((PlaceSearchAdapter) search.getAdapter()).getItem(0).getPrimaryText(null).toString());

        search.showDropDown();
        idleFor(100);
        // mPopup is the AutoCompleteTextView's private ListPopupWindow; clicking its item runs the
        // same path as a tap on a suggestion.
        ListPopupWindow dropDown = ReflectionHelpers.getField(search, "mPopup");
        dropDown.performItemClick(0); // a tap on the first suggestion
        TestBackend.await(() -> map.getCircles().size() == 1);
        assertEquals("1 Main St, Springfield", search.getText().toString());
        assertEquals(41.0, map.getCircles().get(0).getCenter().latitude, 1e-9);
        // The bar was set to 3 before any point existed; the circle drawn for the point has a
        // radius of 600 m.
        assertEquals(600, map.getCircles().get(0).getRadius(), 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals("600 m area", ((TextView) view(activity, R.id.tv_area)).getText().toString());

        ((SeekBar) view(activity, R.id.seek_area)).setProgress(6);
        // Moving the bar from 3 to 6 grows the radius by 450 m, that is 150 m per step.
        assertEquals(1050, map.getCircles().get(0).getRadius(), 1e-9);

        menu(activity, R.id.item_next);
        Fragment settings = shown(activity);
        assertTrue(settings instanceof PlaceSettingsFragment);
        // A null saved place id marks a new place, not an edit of a saved one.
        assertNull(settings.getArguments().getString("savedCirclePlaceId"));
        assertEquals("Home", settings.getArguments().getString("circle_name"));
        assertEquals("1 Main St, Springfield", settings.getArguments().getString("circle_address"));
        // The longitude comes from the AddressBook shadow's result.
        assertEquals(29.0, settings.getArguments().getDouble("longitude"), 1e-9);
        assertEquals(1050, settings.getArguments().getDouble("circle_radius"), 1e-9);
    }

    /** A new place lists the members; Done creates it, adds its geofence and finishes. */
    @Test
    public void saveNewPlaceCreatesItAndItsGeofence() {
        PlacesActivity activity = newPlaceSettings();
        RecyclerView members = view(activity, R.id.rv_place_settings);
        // Both circle members are listed for a new place, the signed-in user first.
        TestBackend.await(() -> members.getChildCount() == 2);
        assertEquals("Ann", ((TextView) members.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bea", ((TextView) members.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // A new place has nothing on the backend to delete, so the delete button is hidden.
        assertEquals(View.GONE, view(activity, R.id.btn_delete_place).getVisibility());

        menu(activity, R.id.item_done);
        TestBackend.await(activity::isFinishing);
        JsonObject sent = last("v1/place/create");
        assertEquals(circleId, sent.get("circleId").getAsString());
        // Type 1 goes with the house icon that newPlaceSettings passes.
        assertEquals(1, sent.get("placeType").getAsInt());
        assertEquals("Home", sent.get("name").getAsString());
        assertEquals(600, sent.get("radiusInMeters").getAsDouble(), 1e-9);
        Geofence fence = fences().get(0);
        // The request id joins latitude and longitude as text: "41.0" + "29.0" gives "41.029.0".
        assertEquals("41.029.0", fence.getRequestId());
        assertEquals(600f, fence.getRadius(), 1e-6);
    }

    /** A saved place lists the others' alerts; a switch updates the backend and shows the reply. */
    @Test
    public void switchUpdatesMemberAlertAndShowsReply() throws Exception {
        Switch arrive = beaSwitch(savedPlaceSettings(createPlace("Home", 1)), R.id.sw_arrive);
        assertFalse(arrive.isChecked());

        // The switch is disabled while the update request is pending and enabled again when the
        // reply comes.
        tap(arrive);
        assertFalse(arrive.isEnabled());
        TestBackend.await(arrive::isEnabled);
        JsonObject sent = server.received("v1/place/update_setting/" + beaSettingId()).get(0);
        // Only arrival is on: 1 for notifyOnArrival, 0 for notifyOnLeave.
        assertEquals(1, sent.get("notifyOnArrival").getAsInt());
        assertEquals(0, sent.get("notifyOnLeave").getAsInt());
        assertTrue(arrive.isChecked());
    }

    /** The confirm dialog deletes the place on the backend, removes its fence and goes back. */
    @Test
    public void deletePlaceRemovesItAndItsGeofence() throws Exception {
        String placeId = createPlace("Home", 1);
        // Registers the fence that saving this place would have added, so its removal can be
        // checked.
        addFence("41.029.0");
        PlacesActivity activity = savedPlaceSettings(placeId);
        TestBackend.await(() -> view(activity, R.id.btn_delete_place).getVisibility() == View.VISIBLE);

        confirmDelete(activity);
        TestBackend.await(() -> shown(activity) instanceof PlacesFragment);
        assertTrue(fences().isEmpty());
        // Reads the backend directly to confirm the place is gone.
        assertTrue(api.getCirclePlaces(token, circleId).execute().body().getData().getPlaces().isEmpty());
    }

    /** The intent the device sends on entering a fence reaches the receiver and the service, which saves a visit. */
    @Test
    public void geofenceEnterSavesPlaceVisit() throws Exception {
        createPlace("Home", 1);
        // A point about 11 m north of the place, moving at 1.5 m/s.
        Location location = new Location("fused");
        location.setLatitude(41.0001);
        location.setLongitude(29.0);
        location.setSpeed(1.5f);
        // The intent carries the extras that GeofencingEvent reads: transition, triggering ids and
        // location.
        Intent event = new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_TRIGGERING_GEOFENCE_IDS, new ArrayList<>(Collections.singletonList("41.029.0")))
                .putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);

        app.sendBroadcast(event);
        // Idling the looper delivers the broadcast to GeofenceBroadcastReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        // A pending job with id 573 shows that the receiver enqueued work.
        assertNotNull(shadowOf(app.getSystemService(android.app.job.JobScheduler.class)).getPendingJob(573));
        // Robolectric's JobScheduler does not run the job, so the service is built here and given
        // the same intent.
        GeofenceJobIntentService service = Robolectric.buildService(GeofenceJobIntentService.class).create().get();
        service.onHandleWork(event);
        TestBackend.await(() -> server.received("v1/circle_place_history/save").size() == 1);

        JsonObject saved = last("v1/circle_place_history/save");
        assertEquals("place_visit", saved.get("type").getAsString());
        assertNotNull(saved.get("startedAt"));
        // An enter event opens a visit, so finishedAt is absent.
        assertNull(saved.get("finishedAt"));
        assertEquals(41.0001, saved.get("latitude").getAsDouble(), 1e-9);
        // The speed is sent as the string "1.5", not as a number.
        assertEquals("1.5", saved.get("highestSpeed").getAsString());
    }

    /** The premium promo in place settings opens the weekly paywall. */
    @Test
    public void premiumPromoOpensWeeklyPaywall() {
        PlacesActivity activity = newPlaceSettings();
        View trial = view(activity, R.id.btn_premium_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        trial.performClick();
        assertEquals(PremiumTwoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With premiumStatus set, a fresh settings screen hides the promo.
        PreferenceStore.putBoolean(app, "premiumStatus", true);
        assertEquals(View.GONE, view(newPlaceSettings(), R.id.btn_premium_trial).getVisibility());
    }

    /** Free users with one place get the limit dialog on every add button; premium users go on. */
    @Test
    public void freePlaceLimit() throws Exception {
        createPlace("Home", 1);
        PlacesActivity activity = openList();
        RecyclerView list = view(activity, R.id.rv_saved_places);
        TestBackend.await(() -> list.getChildCount() == 1);
        // Kept before the taps because the limit dialog is added to this fragment's child manager.
        Fragment places = shown(activity);
        for (int button : new int[]{R.id.btn_house, R.id.btn_workplace, R.id.btn_school, R.id.btn_other_location}) {
            view(activity, button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(activity) instanceof PlacesFragment);
            // The limit dialog is the fragment's first child. OK dismisses it, so the next button
            // starts from a clean list.
            ErrorDialogFragment dialog = (ErrorDialogFragment) places.getChildFragmentManager().getFragments().get(0);
            assertEquals(app.getString(R.string.free_usage_limit),
                    ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());
            dialog.getView().findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        PreferenceStore.putBoolean(app, "premiumStatus", true);
        // A premium user with the same single place reaches the picker.
        PlacesActivity premium = openList();
        RecyclerView premiumList = view(premium, R.id.rv_saved_places);
        TestBackend.await(() -> premiumList.getChildCount() == 1);
        view(premium, R.id.btn_workplace).performClick();
        assertTrue(shown(premium) instanceof PlacePickerFragment);
    }

    /** The picker needs a name, an address and a chosen point before Next. */
    @Test
    public void pickerNeedsNameAddressAndPoint() {
        PlacesActivity activity = openList();
        view(activity, R.id.btn_school).performClick();
        // Called only to idle the looper until the picker is in the container.
        shown(activity);
        ((EditText) view(activity, R.id.et_place_name)).setText("School");
        // Only the name is set; with no address and no chosen point, Next shows the toast and
        // stays on the picker.
        menu(activity, R.id.item_next);
        assertEquals("Please fill all rows.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof PlacePickerFragment);
    }

    /** A saved place shows only the others' alerts and its delete button; Done just closes it. */
    @Test
    public void savedPlaceShowsOthersAlertsAndDoneOnlyCloses() throws Exception {
        PlacesActivity activity = savedPlaceSettings(createPlace("Home", 1));
        beaSwitch(activity, R.id.sw_leave);
        RecyclerView list = view(activity, R.id.rv_place_settings);
        // The signed-in user is not listed for a saved place, only the other member.
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, view(activity, R.id.btn_delete_place).getVisibility());
        // Counted before Done, to show that Done sends no create request for a saved place.
        int created = server.received("v1/place/create").size();

        menu(activity, R.id.item_done);
        assertTrue(activity.isFinishing());
        assertEquals(created, server.received("v1/place/create").size());
        assertTrue(fences().isEmpty());
    }

    /** An error reply to Done keeps the new place's screen open, with no fence. */
    @Test
    public void failedCreateKeepsScreenOpen() {
        PlacesActivity activity = newPlaceSettings();
        // An invalid token makes the backend reply with an error to the create request.
        PreferenceStore.putString(app, "Authentication", "expired");
        int sent = server.received("v1/place/create").size();
        menu(activity, R.id.item_done);
        // Waits for the request to reach the server and for the spinner to hide, so that the
        // checks run after the reply.
        TestBackend.await(() -> server.received("v1/place/create").size() == sent + 1
                && view(activity, R.id.progress_bar).getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        assertTrue(fences().isEmpty());
    }

    /** After an error reply to a switch both switches are usable again; the backend is unchanged. */
    @Test
    public void failedSwitchUpdateEnablesSwitchesAgain() throws Exception {
        PlacesActivity activity = savedPlaceSettings(createPlace("Home", 1));
        Switch leave = beaSwitch(activity, R.id.sw_leave);
        Switch arrive = beaSwitch(activity, R.id.sw_arrive);
        String settingId = beaSettingId();
        // Only the stored token is broken; the API checks below still use the valid token field.
        PreferenceStore.putString(app, "Authentication", "expired");

        tap(leave);
        assertFalse(leave.isEnabled());
        // After the failed update, both switches are enabled again, not only the one tapped.
        TestBackend.await(() -> leave.isEnabled() && arrive.isEnabled());
        assertEquals(1, server.received("v1/place/update_setting/" + settingId).size());
        PreferenceStore.putString(app, "Authentication", token);
        // The backend still has leave notifications off for the second member.
        assertFalse(beaSetting().getNotifyOnLeave());
    }

    /** A delete the backend refuses shows the failure dialog and keeps the fence. */
    @Test
    public void failedDeleteShowsFailureDialog() throws Exception {
        String placeId = createPlace("Home", 1);
        addFence("41.029.0");
        PlacesActivity activity = savedPlaceSettings(placeId);
        TestBackend.await(() -> view(activity, R.id.btn_delete_place).getVisibility() == View.VISIBLE);
        // Deletes the place through the API first, so the delete from the screen is refused.
        api.deletePlace(token, placeId).execute();

        Fragment settings = confirmDelete(activity);
        TestBackend.await(() -> settings.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PlaceDeletionFailureDialogFragment));
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
        assertTrue(shown(activity) instanceof PlaceSettingsFragment);
        // The fence stays registered because the delete failed.
        assertEquals(1, fences().size());
    }

    /** Rotating keeps the shown screen and the way back: settings, then picker, then list. */
    @Test
    public void rotationKeepsScreenAndBackStack() {
        PreferenceStore.putString(app, "isPlacesInfoSeen", "true");
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class).setup();
        shown(controller.get());
        view(controller.get(), R.id.btn_house).performClick();
        // Called as the picker's Next would, so the back stack holds picker, then list, under
        // settings.
        controller.get().onPlaceSelected(R.drawable.ic_house, null, null, "Home", "1 Main St", 41.0, 29.0, 600);
        shown(controller.get());
        PlacesActivity rotated = controller.recreate().get();
        assertTrue(shown(rotated) instanceof PlaceSettingsFragment);
        // A second recreate checks that restored state survives another round.
        rotated = controller.recreate().get();
        assertTrue(shown(rotated) instanceof PlaceSettingsFragment);
        rotated.onBackPressed();
        assertTrue(shown(rotated) instanceof PlacePickerFragment);
        rotated.onBackPressed();
        assertTrue(shown(rotated) instanceof PlacesFragment);
    }

    /** A search that fails (no network) only hides the spinner; the picker stays usable. */
    @Test
    @Config(shadows = NoNetwork.class)
    public void failedSearchKeepsPicker() throws Exception {
        PlacesActivity activity = openList();
        view(activity, R.id.btn_house).performClick();
        shown(activity);
        Thread.sleep(2500); // the search stream subscribes 2 s after the screen starts
        ((AutoCompleteTextView) view(activity, R.id.tv_search)).setText("1 Main");
        Thread.sleep(1100);
        idleFor(1600);
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
        assertTrue(shown(activity) instanceof PlacePickerFragment);
    }

    /** Back before a saved place's alerts have loaded leaves the list shown. */
    @Test
    public void backBeforeSettingsLoadShowsList() throws Exception {
        createPlace("Home", 1);
        PlacesActivity activity = openList();
        com.selvodor.carpin.places.model.CirclePlacesResponse.Place place =
                api.getCirclePlaces(token, circleId).execute().body().getData().getPlaces().get(0);
        // The activity is opened before the lock is taken, so only the settings load is held back.
        synchronized (server) { // the backend answers once the screen is gone
            activity.onPlaceSelected(place);
            shown(activity);
            activity.onBackPressed();
            shown(activity);
        }
        // After the lock is released, a second of wall time lets the late reply arrive; the list
        // must still be shown.
        Thread.sleep(1000);
        assertTrue(shown(activity) instanceof PlacesFragment);
    }

    // ---- helpers ----

    /** Opens PlacesActivity as HomeActivity does, with the map's centre. */
    private PlacesActivity open() {
        // The extras give the map's centre, at the same coordinates as the places created here.
        Intent intent = new Intent(app, PlacesActivity.class)
                .putExtra("latBounds", 41.0)
                .putExtra("lngBounds", 29.0);
        PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
        // Idles until the first fragment is in the container.
        shown(activity);
        return activity;
    }

    private PlacesActivity openList() {
        // Marks the intro as seen, so open() lands on the list.
        PreferenceStore.putString(app, "isPlacesInfoSeen", "true");
        return open();
    }

    /** The settings of a new place, as the picker's Next opens them. */
    private PlacesActivity newPlaceSettings() {
        PlacesActivity activity = openList();
        // The arguments are the icon, two nulls, name, address, latitude, longitude and a radius
        // of 600 m.
        activity.onPlaceSelected(R.drawable.ic_house, null, null, "Home", "1 Main St, Springfield", 41.0, 29.0, 600);
        shown(activity);
        return activity;
    }

    /** The settings of a saved place, as a list row opens them. */
    private PlacesActivity savedPlaceSettings(String placeId) throws Exception {
        PlacesActivity activity = openList();
        for (com.selvodor.carpin.places.model.CirclePlacesResponse.Place place
                : api.getCirclePlaces(token, circleId).execute().body().getData().getPlaces()) {
            // Only the row with the matching id is selected; if none matches, the assertion below
            // fails.
            if (String.valueOf(place.getId()).equals(placeId)) {
                activity.onPlaceSelected(place);
            }
        }
        assertTrue(shown(activity) instanceof PlaceSettingsFragment);
        return activity;
    }

    private Switch beaSwitch(PlacesActivity activity, int id) {
        RecyclerView list = view(activity, R.id.rv_place_settings);
        // Waits for exactly one row, the other member's, and checks its name before handing back
        // the switch.
        TestBackend.await(() -> list.getChildCount() == 1);
        assertEquals("Bea", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        return list.getChildAt(0).findViewById(id);
    }

    private com.selvodor.carpin.places.model.PlaceDetailResponse.PlaceSetting beaSetting() throws Exception {
        // Takes the circle's first place, so it expects only one place to exist.
        String placeId = String.valueOf(api.getCirclePlaces(token, circleId).execute().body().getData().getPlaces().get(0).getId());
        for (com.selvodor.carpin.places.model.PlaceDetailResponse.PlaceSetting setting
                : api.getPlaceDetail(token, placeId).execute().body().getData().getPlaceSettings()) {
            if ("Bea".equals(setting.getRelatedUser().getName())) {
                return setting;
            }
        }
        throw new AssertionError("no setting for Bea");
    }

    private String beaSettingId() throws Exception {
        return String.valueOf(beaSetting().getId());
    }

    /** Delete, then Confirm in the dialog; returns the settings fragment. */
    private Fragment confirmDelete(PlacesActivity activity) {
        // Kept before the delete tap, because the confirm dialog is added to this fragment's child
        // manager.
        Fragment settings = shown(activity);
        view(activity, R.id.btn_delete_place).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeletePlaceDialogFragment dialog = (DeletePlaceDialogFragment) settings.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        return settings;
    }

    private String createPlace(String name, int type) throws Exception {
        // Every place is created at 1 Main St, at 41.0, 29.0, with a 600 m radius, so its fence id
        // is "41.029.0".
        return String.valueOf(api.createPlace(token,
                new PlaceCreation(circleId, type, name, "1 Main St", 41.0, 29.0, 600)).execute().body().getData().getPlace().getId());
    }

    /** The fence the app registers on saving a place at these coordinates. */
    private void addFence(String requestId) {
        // Transition types 3 is ENTER (1) plus EXIT (2).
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(41.0, 29.0, 600)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build();
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        LocationServices.getGeofencingClient(app).addGeofences(
                new GeofencingRequest.Builder().addGeofence(fence).build(), intent);
    }

    private List<Geofence> fences() {
        List<Geofence> all = new ArrayList<>();
        // The client returns fences grouped as lists in a map; they are flattened into one list.
        LocationServices.getGeofencingClient(app).getRegisteredGeofences().values().forEach(all::addAll);
        return all;
    }

    private JsonObject last(String path) {
        List<JsonObject> bodies = server.received(path);
        // Returns the latest body for the path; throws if the server has received none.
        return bodies.get(bodies.size() - 1);
    }

    private static Fragment shown(PlacesActivity activity) {
        // Advances the paused main looper by one second, so pending fragment transactions and
        // delayed posts run first.
        idleFor(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** A view of the fragment now shown (an outgoing fragment's views may still be attached). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(PlacesActivity activity, int id) {
        // Reads from the fragment now in the container, so views of an outgoing fragment are not
        // matched.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView().findViewById(id);
    }

    /** Picks an item from the shown fragment's toolbar menu. */
    private static void menu(PlacesActivity activity, int itemId) {
        // Idling before lets the fragment's toolbar menu be built. The assertion fails fast on a
        // missing item, and idling after runs the work the action posted.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = view(activity, R.id.lay_toolbar);
        assertNotNull(toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(MapView mapView) {
        // A one-element array lets the lambda store the map it is given.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        TestBackend.await(() -> map[0] != null);
        return map[0];
    }

    private static void tap(Switch view) {
        // Sets the pressed state around the click, so code that checks isPressed treats it as a
        // user's tap.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static UserUpdate named(String name) {
        UserUpdate update = new UserUpdate();
        update.setName(name);
        return update;
    }

    /** The geocoder behind the Places stand-in with no network. */
    @Implements(Geocoder.class)
    public static class NoNetwork {

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // Every forward lookup fails, so the search shows no results.
            listener.onError("no network");
        }
    }

    /** The geocoder behind the Places stand-in: "1 Main St, Springfield" at 41.0, 29.0 for any query. */
    @Implements(Geocoder.class)
    public static class AddressBook {

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.US);
            // Two address lines, joined by a comma, give the "1 Main St, Springfield" shown after
            // a suggestion is picked.
            address.setAddressLine(0, "1 Main St");
            address.setAddressLine(1, "Springfield");
            address.setCountryCode("US");
            address.setLatitude(41.0);
            address.setLongitude(29.0);
            listener.onGeocode(Collections.singletonList(address));
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookups return an address with only a country code set.
            Address address = new Address(Locale.US);
            address.setCountryCode("US");
            return Collections.singletonList(address);
        }
    }
}
