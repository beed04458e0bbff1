/*
 * Robolectric tests for the trip detail bottom sheet, its row adapter and the DenemeActivity
 * screen, run against an in-process backend. The backend starts once before all tests and stops
 * after them, while startProviders runs before each test. The first test seeds a visit and a
 * location through the REST client, opens the home screen, clicks the only marker and checks the
 * card, its history rows, its address and the Directions and Chat intents. Robolectric records
 * started services without running them, so runAddressLookup runs the queued
 * FetchAddressIntentService by hand before any address assertion.
 */
package com.selvodor.carpin.userLocationDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.HomeFixtures;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.chat.ChatActivity;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.FetchAddressIntentService;
import com.selvodor.carpin.home.model.CirclePlaceHistory;
import com.selvodor.carpin.home.model.CirclePlaceHistoryListResponse;
import com.selvodor.carpin.network.RestClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.UUID;

import backend.BackendServer;

/**
 * Replaces the geocoder with the HomeFixtures.AddressBook shadow; the second test clears its found
 * entries to force an empty lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeFixtures.AddressBook.class)
public class TripDetailBottomSheetTest {
    /**
     * Static because it is started in startBackend and stopped in stopBackend, so every test
     * shares one backend.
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
        TestBackend.startProviders();
        // Called before each test, so state a test leaves in the shadow, such as the entries the
        // second test clears, is reset before the next test.
        HomeFixtures.AddressBook.reset();
    }

    /** The member's battery, address, last update and place history; Directions and Chat. */
    @Test
    public void memberCardShowsTheMemberAndOpensDirectionsAndChat() throws Exception {
        HomeFixtures.Circle circle = HomeFixtures.circleWithMember();
        CirclePlaceHistory visit = new CirclePlaceHistory();
        visit.setType("place_visit");
        visit.setStartedAt("2024-05-01T08:15:00");
        visit.setFinishedAt("2024-05-01T09:30:00");
        visit.setHighestSpeed("42");
        visit.setLatitude(41.0);
        visit.setLongitude(29.0);
        // Saved synchronously with the member's token before the activity is built, so the visit
        // is already stored when the card asks for the history.
        new RestClient().getApiService().savePlaceHistory(circle.memberToken, visit).execute();
        // The battery 0.87 is later expected to show as "%87 " with the 90 icon, and the timestamp
        // 150 before now as text beginning "Last update 2 min".
        HomeFixtures.storeLocation(circle.member, 41.0, 29.0, 0.87, HomeFixtures.now() - 150);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = HomeFixtures.map(activity);
        // Markers appear only after the backend replies, so this polls until exactly one exists.
        TestBackend.await(() -> map.getMarkers().size() == 1);

        map.performMarkerClick(map.getMarkers().get(0));
        // Idles the main looper so the sheet shown by the click is attached before it is looked up
        // by the tag "tripDetail".
        shadowOf(Looper.getMainLooper()).idle();
        View card = activity.getSupportFragmentManager().findFragmentByTag("tripDetail").getView();
        assertEquals("%87 ", text(card, R.id.tv_battery));
        assertEquals(R.drawable.ic_battery_90, shadowOf(((ImageView) card.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());

        RecyclerView trips = card.findViewById(R.id.rv_trip);
        // Waits until the adapter holds the one visit saved above.
        TestBackend.await(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its child rows only during layout, so it is measured (1000 wide
        // exactly, at most 1000 tall) and laid out by hand before getChildAt(0) is read.
        trips.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        trips.layout(0, 0, 1000, 1000);
        // The stored "42" and the times "2024-05-01T08:15:00" and "09:30:00" are expected to show
        // as "42 km/hr", "08:15" and "09:30".
        assertEquals("42 km/hr", text(trips.getChildAt(0), R.id.tv_speed_value));
        assertEquals("08:15", text(trips.getChildAt(0), R.id.tv_time_start));
        assertEquals("09:30", text(trips.getChildAt(0), R.id.tv_time_end));

        runAddressLookup();
        // The progress bar is expected to hide only once the lookup has delivered an address.
        TestBackend.await(() -> card.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("1 Main St" + System.lineSeparator() + "Springfield", text(card, R.id.tv_location_name));
        assertTrue(text(card, R.id.tv_last_update).startsWith("Last update 2 min"));

        Intent directions = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=41.0,29.0&mode=driving"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "com.google.android.maps.MapsActivity";
        // Registers a Maps activity for the expected intent, so the intent resolves in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(directions, maps);
        card.findViewById(R.id.btn_get_directions).performClick();
        // filterEquals compares action, data, type, package, component and categories, but not
        // extras.
        assertTrue(directions.filterEquals(shadowOf(activity).getNextStartedActivity()));

        card.findViewById(R.id.iv_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(circle.member, chat.getStringExtra("selectedUserId"));
    }

    /** An address that cannot be found and an error reply for the history leave the card waiting. */
    @Test
    public void noAddressAndAnErrorReplyForHistoryLeaveTheCardWaiting() throws Exception {
        // With no address to find, the lookup returns nothing, so the card should stay in its
        // loading state.
        HomeFixtures.AddressBook.found.clear();
        // A fresh random email on each run makes sign-up create a new account.
        TestBackend.signIn("alone-" + UUID.randomUUID() + "@example.com", "secret1");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Shows the sheet directly with the id "999999", whose history request is expected to get
        // an error reply, and a battery of 0.1, expected as "%10 ".
        TripDetailBottomSheet.newInstance(PreferenceStore.getString(app, "Authentication"), "999999", null,
                0.1, 41.0, 29.0, HomeFixtures.now()).show(activity.getSupportFragmentManager(), "tripDetail");
        shadowOf(Looper.getMainLooper()).idle();
        View card = activity.getSupportFragmentManager().findFragmentByTag("tripDetail").getView();
        assertEquals("%10 ", text(card, R.id.tv_battery));

        runAddressLookup();
        // Nothing can be polled for here, because the expected result is that nothing changes, so
        // the test waits a full second and then checks that the card is still waiting.
        long end = System.currentTimeMillis() + 1000;
        TestBackend.await(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, card.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("", text(card, R.id.tv_location_name));
        assertNull(((RecyclerView) card.findViewById(R.id.rv_trip)).getAdapter());
    }

    /** A recycled trip row shows its own name and times, not those of the row bound before. */
    @Test
    public void aRecycledTripRowShowsOnlyItsOwnRow() {
        // Gson parses this string leniently, accepting the unquoted keys and single quotes; the
        // first row has a start time and a place address, and the second has only an end time and
        // no place.
        CirclePlaceHistoryListResponse history = new Gson().fromJson("{data:{placeList:["
                + "{startedAt:'2024-05-01 08:15:00',highestSpeed:'1',relatedPlace:{address:'1 Main St'}},"
                + "{finishedAt:'2024-05-01 09:30:00',highestSpeed:'2'}]}}", CirclePlaceHistoryListResponse.class);
        TripDetailAdapter adapter = new TripDetailAdapter(history.getData().getPlaceList());
        // The parent is a bare FrameLayout and the view type is 0; a single holder is reused for
        // both rows.
        TripDetailAdapter.PlaceViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("1 Main St", text(row.itemView, R.id.tv_trip_name));
        // Binding row 1 after row 0 must blank the name and start time rather than keep row 0's
        // values.
        adapter.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_trip_name));
        assertEquals("", text(row.itemView, R.id.tv_time_start));
        assertEquals("09:30", text(row.itemView, R.id.tv_time_end));
        // Rebinding row 0 must blank the end time left by row 1; a space-separated time such as
        // "08:15:00" still shows as "08:15".
        adapter.bindViewHolder(row, 0);
        assertEquals("08:15", text(row.itemView, R.id.tv_time_start));
        assertEquals("", text(row.itemView, R.id.tv_time_end));
    }

    /** The test screen shows the location detail it is given. */
    @Test
    public void denemeActivityShowsTheLocationDetail() {
        UserLocationDetail detail = new UserLocationDetail(R.drawable.pic_samantha, "Home", "Since 08:15",
                "Last update 2 min. ago", 87, new ArrayList<>());
        // The detail is passed to DenemeActivity as Gson JSON in the "userLocationDetail" extra.
        DenemeActivity activity = Robolectric.buildActivity(DenemeActivity.class,
                new Intent(app, DenemeActivity.class).putExtra("userLocationDetail", new Gson().toJson(detail))).setup().get();
        // The decor view contains the whole window, so the screen's views are found from it.
        View root = activity.getWindow().getDecorView();
        assertEquals("Home", text(root, R.id.tv_location_name));
        assertEquals("Since 08:15", text(root, R.id.tv_since));
        assertEquals("Last update 2 min. ago", text(root, R.id.tv_last_update));
        assertEquals(R.drawable.pic_samantha, shadowOf(((ImageView) root.findViewById(R.id.iv_profile)).getDrawable()).getCreatedFromResId());
    }

    /** Runs the address lookup the card started, as Android would run the service. */
    private void runAddressLookup() {
        Intent lookup;
        // Other started services are taken from the queue and dropped. If the queue runs out,
        // lookup is null and the loop ends in a NullPointerException.
        do {
            lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FetchAddressIntentService.class.getName().equals(lookup.getComponent().getClassName()));
        // Runs the service's intent handling synchronously on the test thread, using the intent
        // the card queued.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
    }

    /**
     * Casts to TextView, so an id that is missing or not a TextView fails with an exception rather
     * than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
