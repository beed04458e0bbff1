/*
 * Drives the circle screens in Settings end to end against a test backend over HTTP. Before each
 * test, two fresh accounts are created and named, the owner creates a "Family" circle, and the
 * second account joins it with its code, so every test starts with a two-person circle. Screens
 * are opened through chained helpers (list, then detail, then edit) that run the looper and poll
 * until backend data shows up. Renames and deletes that go through WorkManager workers are checked
 * both by their work state and by reading the circle back through the API.
 */
package com.selvodor.carpin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.circle.CircleActivity;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.network.ApiService;
import com.selvodor.carpin.network.RestClient;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendServer;

/** My circles in Settings: the list, a circle's detail, editing its members and name, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class CircleManagementTest {

    /**
     * Started once for the class; a test that stops it must start it again and reassign this
     * field.
     */
    private static BackendServer server;
    /**
     * Counts setups, so each test signs in fresh addresses such as bob1 and olga1, then bob2 and
     * olga2, on the one shared backend.
     */
    private static int users;

    /**
     * Client the test uses itself to arrange and verify backend state, alongside the calls the app
     * makes.
     */
    private final ApiService api = new RestClient().getApiService();
    private String ownerToken;
    private String memberToken;
    private int circleId;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Olga owns "Family"; Bob has joined it by code. */
    @Before
    public void circleWithMember() throws Exception {
        // Registers Picasso's provider by hand under the app's authority before any screen that
        // may load images is built.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        users++;
        // The member signs in first and the owner last, so the app's session ends as the owner's;
        // the screen helpers act as whoever signed in last.
        memberToken = signInAs("bob" + users, "Bob");
        ownerToken = signInAs("olga" + users, "Olga");
        CircleCreateResponse.Circle circle = api.createCircle(ownerToken, new CircleCreation("Family")).execute().body().getData().getCircle();
        circleId = circle.getId();
        // Joining with the code from the creation reply makes the circle two people, which the "2
        // users" count and the two-row waits rely on.
        api.joinCircle(memberToken, new CircleCode(circle.getCircleCodePool().getCode())).execute();
    }

    private String signInAs(String name, String displayName) throws Exception {
        String token = TestBackend.signIn(name + "@example.com", "secret1").getToken();
        UserUpdate update = new UserUpdate();
        update.setName(displayName);
        // The display names set here are what the rows show, and rows are matched by these names
        // throughout.
        api.updateUser(token, update).execute();
        return token;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the backend's reply, letting the clock run so pending layout passes release the looper. */
    private static void waitFor(BooleanSupplier condition) {
        TestBackend.await(() -> {
            // Each poll advances the main looper 50 ms before testing, so callbacks posted by a
            // network reply get to run on the test thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * WorkManager's CONNECTED constraint wants a validated network (API 26+), which Robolectric's
     * default network is not; marked on the context WorkManager was started with.
     */
    private static void validatedNetwork() {
        // Takes the connectivity service from the context WorkManager holds, since that is where
        // its network constraint is checked.
        ConnectivityManager connectivity = (ConnectivityManager) WorkManagerImpl.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Overrides the capabilities of the currently active network only, adding both internet
        // and validated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static Fragment shown(SettingsActivity activity) {
        // Settles pending fragment transactions before reading which fragment occupies the
        // container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static List<String> names(SettingsActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as child views, not the adapter's full
        // data.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(SettingsActivity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the names that were found, so a renamed or missing row shows up in the
        // message.
        throw new AssertionError("no row " + name + " in " + names(activity, listId));
    }

    /** The signed-in user (as the last sign-in left it) in Settings > My circles, with the list loaded. */
    private static SettingsActivity myCircles() {
        // The "settings" extra set to "general" opens the page that holds the My circles button.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app(), SettingsActivity.class).putExtra("settings", "general")).setup().get();
        activity.findViewById(R.id.btn_my_circles).performClick();
        assertTrue(shown(activity) instanceof CircleListFragment);
        // The list comes from the backend, so this polls until the "Family" row appears instead of
        // asserting at once.
        waitFor(() -> names(activity, R.id.rv_my_circles).contains("Family"));
        return activity;
    }

    private static SettingsActivity detail() {
        SettingsActivity activity = myCircles();
        row(activity, R.id.rv_my_circles, "Family").performClick();
        assertTrue(shown(activity) instanceof CircleDetailFragment);
        return activity;
    }

    private CircleListResponse.Circle backendCircle() throws Exception {
        // Reads circles as the owner and picks this test's circle by id; null means the backend no
        // longer lists it, which the delete tests check for.
        for (CircleListResponse.Circle circle : api.getCircleList(ownerToken).execute().body().getData().getCircles()) {
            if (circle.getId() == circleId) {
                return circle;
            }
        }
        return null;
    }

    /** The list from the backend; a row opens the detail; Create opens CircleActivity. */
    @Test
    public void myCirclesListOpensDetailAndCreate() {
        SettingsActivity activity = myCircles();
        // "2 users" counts the owner plus the account that joined in setup.
        assertEquals("2 users", ((TextView) row(activity, R.id.rv_my_circles, "Family").findViewById(R.id.tv_count)).getText().toString());

        row(activity, R.id.rv_my_circles, "Family").performClick();
        assertTrue(shown(activity) instanceof CircleDetailFragment);
        assertEquals("Family", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Back must return to the list rather than leave the activity, so the create button below
        // is on screen.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof CircleListFragment);
        activity.findViewById(R.id.btn_create_circle).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("circle_create", create.getStringExtra("action_circle"));
    }

    /** Members shown, the user as "Me"; the owner gets Edit and Delete. */
    @Test
    public void ownerSeesMembersEditAndDelete() {
        SettingsActivity activity = detail();
        waitFor(() -> names(activity, R.id.rv_my_circles_detail).size() == 2);
        // The signed-in owner appears as "Me" rather than by display name.
        assertTrue(names(activity, R.id.rv_my_circles_detail).contains("Me"));
        assertTrue(names(activity, R.id.rv_my_circles_detail).contains("Bob"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_edit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete_circle).getVisibility());
    }

    /** A member sees the members but neither Edit nor Delete. */
    @Test
    public void memberGetsNoOwnerActions() throws Exception {
        // Signing in again as the member makes that session the one the app uses for the screens
        // opened next.
        TestBackend.signIn("bob" + users + "@example.com", "secret1");
        SettingsActivity activity = detail();
        waitFor(() -> names(activity, R.id.rv_my_circles_detail).size() == 2);
        assertTrue(names(activity, R.id.rv_my_circles_detail).contains("Olga"));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_edit).getVisibility());
        // Edit is expected GONE but Delete INVISIBLE, so the two are checked against different
        // states.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_delete_circle).getVisibility());
    }

    private static SettingsActivity edit() {
        SettingsActivity activity = detail();
        activity.findViewById(R.id.toolbar_edit).performClick();
        assertTrue(shown(activity) instanceof CircleEditFragment);
        // Waits until both member rows are bound in the edit list before any test acts on them.
        waitFor(() -> names(activity, R.id.rv_my_circles_detail_edit).size() == 2);
        return activity;
    }

    /** Removing a member goes to the backend and the row goes; a new name is renamed by the worker. */
    @Test
    public void editRemovesMemberAndRenamesThroughTheWorker() throws Exception {
        // Providers and a validated network are set up only in tests whose work must actually run
        // through WorkManager.
        TestBackend.startProviders();
        validatedNetwork();
        SettingsActivity activity = edit();
        // The owner's row carries the admin marker in the edit list.
        assertEquals(View.VISIBLE, row(activity, R.id.rv_my_circles_detail_edit, "Me").findViewById(R.id.tv_admin).getVisibility());

        row(activity, R.id.rv_my_circles_detail_edit, "Bob").findViewById(R.id.iv_delete).performClick();
        waitFor(() -> names(activity, R.id.rv_my_circles_detail_edit).size() == 1);
        // Confirms the removal reached the backend and not just the list: one person remains.
        assertEquals(1, (int) backendCircle().getPeopleCount());

        ((EditText) activity.findViewById(R.id.et_group_name)).setText("Home");
        activity.findViewById(R.id.toolbar_done).performClick();
        assertTrue(shown(activity) instanceof CircleListFragment);
        // The rename goes through queued work, so this polls the server's log of received bodies
        // for exactly one update request on this circle.
        waitFor(() -> server.received("v1/circle/update/" + circleId).size() == 1);
        assertEquals("Home", server.received("v1/circle/update/" + circleId).get(0).get("name").getAsString());
        // A second poll waits for the stored name to change; an API exception fails the test
        // instead of being treated as not yet.
        waitFor(() -> {
            try {
                return "Home".equals(backendCircle().getName());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A second tap on a row already removed does nothing. */
    @Test
    public void tapOnARemovedRowDoesNothing() throws Exception {
        SettingsActivity activity = edit();
        // Keeps this view reference so the second tap below hits the removed row's button, not a
        // row bound again later.
        View delete = row(activity, R.id.rv_my_circles_detail_edit, "Bob").findViewById(R.id.iv_delete);
        delete.performClick();
        waitFor(() -> names(activity, R.id.rv_my_circles_detail_edit).size() == 1);
        // The second click must remove nobody else and must not throw; only "Me" may remain.
        delete.performClick();
        assertEquals(List.of("Me"), names(activity, R.id.rv_my_circles_detail_edit));
    }

    /** With the backend unreachable, the rename and the delete workers are to run again, not done. */
    @Test
    public void workersRetryWhenTheBackendIsUnreachable() throws Exception {
        TestBackend.startProviders();
        validatedNetwork();
        SettingsActivity activity = edit();
        ((EditText) activity.findViewById(R.id.et_group_name)).setText("Home");
        // Stopping the server before Done makes the rename worker's request fail; the delete
        // worker is queued by hand with the owner's token and the circle id as input.
        server.stop();
        try {
            activity.findViewById(R.id.toolbar_done).performClick();
            WorkManager.getInstance(app()).enqueue(new OneTimeWorkRequest.Builder(CircleDeleteWorker.class).setInputData(new Data.Builder()
                    .putString("auth", ownerToken).putString("circleId", String.valueOf(circleId)).build()).build());
            for (Class<?> worker : List.of(CircleUpdateWorker.class, CircleDeleteWorker.class)) {
                // Waits until the work finishes or has run at least once and left RUNNING;
                // ENQUEUED after that means it asked to run again rather than succeeding or
                // failing.
                waitFor(() -> work(worker).getState().isFinished()
                        || work(worker).getRunAttemptCount() > 0 && work(worker).getState() != WorkInfo.State.RUNNING);
                assertEquals(WorkInfo.State.ENQUEUED, work(worker).getState());
            }
        } finally {
            // Restarts the backend in every case and reassigns the shared field, so later tests
            // and the class teardown use a live server.
            server = TestBackend.start();
        }
    }

    private static WorkInfo work(Class<?> worker) {
        try {
            // Looks the work up by the worker's class name as tag and returns the first match;
            // exceptions from the future become assertion failures.
            return WorkManager.getInstance(app()).getWorkInfosByTag(worker.getName()).get().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Done with the name unchanged queues no rename and goes back to the list. */
    @Test
    public void doneWithTheSameNameQueuesNothing() throws Exception {
        TestBackend.startProviders();
        WorkManager workManager = WorkManager.getInstance(app());
        // Counts the rename work already present first, since work from earlier tests may remain,
        // and compares before and after rather than expecting zero.
        int queued = workManager.getWorkInfosByTag(CircleUpdateWorker.class.getName()).get().size();
        SettingsActivity activity = edit();

        activity.findViewById(R.id.toolbar_done).performClick();
        assertTrue(shown(activity) instanceof CircleListFragment);
        assertEquals(queued, workManager.getWorkInfosByTag(CircleUpdateWorker.class.getName()).get().size());
        // The backend still holds the original name.
        assertEquals("Family", backendCircle().getName());
    }

    private static DeleteCircleDialogFragment deleteDialog(SettingsActivity activity) {
        // The dialog is a child of the detail fragment, so it is searched among that fragment's
        // child fragments rather than the activity's.
        activity.findViewById(R.id.btn_delete_circle).performClick();
        Fragment detail = shown(activity);
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof DeleteCircleDialogFragment) {
                return (DeleteCircleDialogFragment) f;
            }
        }
        throw new AssertionError("no delete dialog");
    }

    /** The dialog deletes the circle on the backend and goes back to the list. */
    @Test
    public void deleteCircleGoesBack() throws Exception {
        SettingsActivity activity = detail();
        deleteDialog(activity).getView().findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> shown(activity) instanceof CircleListFragment);
        // The circle no longer appears in the owner's list on the backend.
        assertEquals(null, backendCircle());
    }

    /** Cancel after confirm closes the dialog, and the reply that comes after is safe. */
    @Test
    public void cancelWhileDeletingIsSafe() throws Exception {
        SettingsActivity activity = detail();
        DeleteCircleDialogFragment dialog = deleteDialog(activity);
        // Holding the backend's lock keeps its reply back until the dialog is closed.
        synchronized (server) {
            dialog.getView().findViewById(R.id.btn_confirm).performClick();
            dialog.getView().findViewById(R.id.btn_cancel).performClick();
            shown(activity);
            // Cancel must remove the dialog at once while the delete request is still held back.
            assertFalse(dialog.isAdded());
        }
        // After the lock is released, the wait lets the delayed reply arrive; idling then runs its
        // callback against the closed dialog, which must not throw.
        Thread.sleep(500);
        shown(activity);
        // The delete still took effect on the backend even though the dialog was cancelled.
        assertEquals(null, backendCircle());
    }

    /** An error reply (the circle is already gone) keeps the dialog and the detail open. */
    @Test
    public void deleteErrorKeepsTheDialog() throws Exception {
        SettingsActivity activity = detail();
        DeleteCircleDialogFragment dialog = deleteDialog(activity);
        // Deletes the circle directly through the API first, so the dialog's own request gets an
        // error reply.
        assertEquals(200, api.deleteCircle(ownerToken, String.valueOf(circleId)).execute().code());

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // The progress bar turning INVISIBLE marks that the error reply has been handled.
        waitFor(() -> dialog.getView().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertTrue(dialog.isAdded());
        assertTrue(shown(activity) instanceof CircleDetailFragment);
    }
}
