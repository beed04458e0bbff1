/*
 * Robolectric tests that drive SosActivity against a backend started once for the class. Before
 * each test, the API creates Bea, signs in Ann through TestBackend, and makes Ann's "Family"
 * circle with Bea joined and marked as the last joined circle. open() passes the circle's members
 * to the screen as JSON, as the home screen does. Tests then move the main looper with settle() or
 * poll with TestBackend.await, and check server.received for the SOS request body. Instance fields
 * carry the circle, its code, Bea's id and the activity controller from setup into the tests and
 * into closeScreen, which stops a running countdown.
 */
package com.selvodor.carpin.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private static BackendServer server;
    /**
     * A direct REST client, used to create users and circles without going through the UI.
     */
    private final ApiService api = new RestClient().getApiService();
    private Context app;
    private String circleId;
    private String circleCode;
    private String memberId;
    private ActivityController<SosActivity> controller;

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
        // Picasso's provider is set up under the app's authority before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        // Random emails keep accounts apart across tests and across runs against the same server.
        AuthenticationResponse.Data bea = api.authenticateUser(
                new AuthenticationUser("bea-" + UUID.randomUUID() + "@example.com", "secret1")).execute().body().getData();
        api.updateUser(bea.getToken(), named("Bea")).execute();
        // Bea's id is what the SOS request must list.
        memberId = bea.getUser().getId();
        TestBackend.signIn("ann-" + UUID.randomUUID() + "@example.com", "secret1");
        // Ann's token, stored by TestBackend.signIn, is used for the API calls that create the
        // circle.
        String token = PreferenceStore.getString(app, "Authentication");
        api.updateUser(token, named("Ann")).execute();
        CircleCreateResponse.Data circle = api.createCircle(token, new CircleCreation("Family")).execute().body().getData();
        // The circle's join code, used by Bea here and by Cy in a later test.
        circleCode = circle.getCircle().getCircleCodePool().getCode();
        api.joinCircle(bea.getToken(), new CircleCode(circleCode)).execute();
        circleId = String.valueOf(circle.getCircle().getId());
        // The SOS request path and awaitSent both take the circle from this stored value.
        PreferenceStore.putString(app, "LastJoinedCircle", circleId);
    }

    /** Leaving the screen stops a countdown that is still running. */
    @After
    public void closeScreen() {
        if (controller != null) {
            // Lifecycle calls in order pause, stop, destroy, so a countdown still running cannot
            // reach the next test.
            controller.pause().stop().destroy();
        }
    }

    /** Bea is preselected, the countdown runs out, the SOS reaches the backend and the screen closes. */
    @Test
    public void countdownSendsSosToOtherMembers() throws Exception {
        SosActivity activity = open();
        // Only Bea is preselected; Ann, the signed-in user, is not among the people to alert.
        assertEquals(List.of("Bea"), shown(activity.findViewById(R.id.rv_sos)));

        awaitSent(activity);
        // Index 0 is the first SOS request this new circle has received; peopleList holds Bea's id
        // as a single string.
        assertEquals(memberId, server.received("v1/circle/sos_request/" + circleId).get(0).get("peopleList").getAsString());
        TestBackend.await(activity::isFinishing);
        assertEquals("SOS sent to your circle", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unchecking Bea in the people list takes her off the selection shown; checking brings her back. The
     * list shows who is selected, and rotation keeps both screens and the selection.
     */
    @Test
    public void peopleCheckboxesChangeShownSelection() throws Exception {
        SosActivity activity = open();
        // The icon opens the people list fragment in place of the countdown view.
        activity.findViewById(R.id.iv_icon).performClick();
        settle();
        RecyclerView people = activity.findViewById(R.id.rv_people);
        assertEquals(List.of("Ann", "Bea"), shown(people));
        // Row states match the preselection: Ann is unticked and Bea, at index 1, is ticked.
        assertEquals(List.of(false, true), ticked(people));
        RecyclerView selected = activity.findViewById(R.id.rv_sos);

        // Unticking Bea toasts her name and empties the selection shown.
        people.getChildAt(1).findViewById(R.id.check_box).performClick();
        settle();
        assertEquals("Name: Bea", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shown(selected));

        people.getChildAt(1).findViewById(R.id.check_box).performClick();
        settle();
        assertEquals(List.of("Bea"), shown(selected));

        // Bea is unticked just before rotation, so the restored screens must keep that empty
        // selection.
        people.getChildAt(1).findViewById(R.id.check_box).performClick();
        controller.recreate();
        SosActivity again = controller.get();
        settle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof SosPeopleFragment);
        RecyclerView list = again.findViewById(R.id.rv_people);
        assertEquals(List.of(false, false), ticked(list));
        assertEquals(List.of(), shown(again.findViewById(R.id.rv_sos)));
        // Ticking Bea after rotation updates the restored selection list, which shows the two
        // fragments are still connected.
        list.getChildAt(1).findViewById(R.id.check_box).performClick();
        assertEquals(List.of("Bea"), shown(again.findViewById(R.id.rv_sos)));
    }

    /**
     * Checkbox states of the rows currently laid out, in row order.
     */
    private static List<Boolean> ticked(RecyclerView list) {
        settle();
        List<Boolean> ticked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ticked.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check_box)).isChecked());
        }
        return ticked;
    }

    /** Only the members still ticked when the countdown ends are alerted; with nobody left, nobody is. */
    @Test
    public void countdownAlertsOnlyTheMembersStillSelected() throws Exception {
        AuthenticationResponse.Data cy = api.authenticateUser(
                new AuthenticationUser("cy-" + UUID.randomUUID() + "@example.com", "secret1")).execute().body().getData();
        api.updateUser(cy.getToken(), named("Cy")).execute();
        // Cy joins before open(), so she is among the members passed to the screen.
        api.joinCircle(cy.getToken(), new CircleCode(circleCode)).execute();
        SosActivity activity = open();
        activity.findViewById(R.id.iv_icon).performClick();
        settle();
        RecyclerView people = activity.findViewById(R.id.rv_people);
        assertEquals(List.of("Ann", "Bea", "Cy"), shown(people));
        // Unticking Bea leaves only Cy selected.
        people.getChildAt(1).findViewById(R.id.check_box).performClick();
        awaitSent(activity);
        // The request names only Cy.
        assertEquals(cy.getUser().getId(), server.received("v1/circle/sos_request/" + circleId).get(0).get("peopleList").getAsString());
        TestBackend.await(() -> "SOS sent to your circle".equals(ShadowToast.getTextOfLatestToast()));

        // The first screen is closed before the second opens, so its countdown cannot act again.
        closeScreen();
        SosActivity again = open();
        again.findViewById(R.id.iv_icon).performClick();
        settle();
        RecyclerView list = again.findViewById(R.id.rv_people);
        // Called to settle and lay out the rows so children 1 and 2 exist.
        shown(list);
        list.getChildAt(1).findViewById(R.id.check_box).performClick();
        // With Bea and Cy both unticked, no member is left to alert.
        list.getChildAt(2).findViewById(R.id.check_box).performClick();
        ProgressBar bar = again.findViewById(R.id.progress_bar);
        TestBackend.await(() -> bar.getProgress() >= 500);
        TestBackend.await(() -> "There is nobody else in your circle to alert".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first round's request reached the server.
        assertEquals(1, server.received("v1/circle/sos_request/" + circleId).size());
    }

    @Test
    public void cancelBeforeTheEndSendsNothing() throws Exception {
        SosActivity activity = open();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("SOS cancelled", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(activity.isFinishing());
        // A real-time wait gives any stray request time to reach the server.
        Thread.sleep(300);
        assertTrue(server.received("v1/circle/sos_request/" + circleId).isEmpty());
    }

    @Test
    public void errorReplyKeepsTheScreen() throws Exception {
        // The request path now points at a circle that doesn't exist, while open() still loads the
        // real circle's members, so the countdown runs and the backend refuses the request.
        PreferenceStore.putString(app, "LastJoinedCircle", "999999");
        SosActivity activity = open();
        awaitSent(activity);
        // Gives the error reply time to arrive, then delivers it on the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aloneInTheCircleNothingCountsDown() throws Exception {
        // Only my own entry: nobody to alert, so no countdown starts; rotating keeps the screen and Cancel leaves.
        CircleCreateResponse.Data solo = api.createCircle(PreferenceStore.getString(app, "Authentication"),
                new CircleCreation("Solo")).execute().body().getData();
        circleId = String.valueOf(solo.getCircle().getId());
        PreferenceStore.putString(app, "LastJoinedCircle", circleId);
        SosActivity activity = open();
        assertEquals("There is nobody else in your circle to alert", ShadowToast.getTextOfLatestToast());
        // With only Ann in the circle, the selection is empty.
        assertEquals(List.of(), shown(activity.findViewById(R.id.rv_sos)));
        controller.recreate();
        // The first instance is checked after recreate(): the screen did not close itself.
        assertFalse(activity.isFinishing());
        controller.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /** Opens the SOS screen as HomeActivity does, with the members of the last joined circle. */
    private SosActivity open() throws Exception {
        // The members are fetched from the backend and turned into JSON with Gson, the form the
        // screen reads from "circleUsers".
        String circleUsers = new Gson().toJson(api.getCircleDetail(PreferenceStore.getString(app, "Authentication"),
                circleId).execute().body().getData().getCircle().getCirclePeople());
        // The controller is kept so tests can rotate the screen and closeScreen can tear it down.
        controller = Robolectric.buildActivity(SosActivity.class,
                new Intent(app, SosActivity.class).putExtra("circleUsers", circleUsers)).setup();
        return controller.get();
    }

    /** The countdown takes ten real seconds: half the bar, then the request. */
    private void awaitSent(Activity activity) {
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // Built from the stored value rather than circleId, so it follows
        // errorReplyKeepsTheScreen's override.
        String path = "v1/circle/sos_request/" + PreferenceStore.getString(app, "LastJoinedCircle");
        TestBackend.await(() -> bar.getProgress() >= 500);
        // Exactly one request must arrive at that path.
        TestBackend.await(() -> server.received(path).size() == 1);
    }

    private static UserUpdate named(String name) {
        UserUpdate update = new UserUpdate();
        update.setName(name);
        return update;
    }

    /**
     * Names from tv_name in the rows currently laid out, read after settling so adapter changes
     * are visible.
     */
    private static List<String> shown(RecyclerView list) {
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Runs the countdown's ticks and the layout frames that follow. */
    private static void settle() {
        // Each call moves the main looper 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
