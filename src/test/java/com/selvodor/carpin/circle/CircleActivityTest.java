/*
 * Opens CircleActivity directly with each value of its "action_circle" extra and checks which
 * fragment fills its container. One test also follows the join screen's Create button into circle
 * creation and back. Every opening signs the same user in against a backend shared by the class,
 * and the shown helper idles the main looper before it reads the container, so that pending
 * fragment transactions are committed.
 */
package com.selvodor.carpin.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.CircleJoinFragment;
import com.selvodor.carpin.common.PreferenceStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** CircleActivity's first screen for each "action_circle", and the join screen's way to creation. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    /**
     * One backend process for the class, started before the first test and stopped after the last.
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

    /** Opened as HomeActivity opens it, for a signed-in user. */
    private static CircleActivity open(String action) throws Exception {
        // Signs in the same account for every opening, so the activity starts with stored
        // credentials.
        TestBackend.signIn("circles@example.com", "secret1");
        return Robolectric.buildActivity(CircleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class).putExtra("action_circle", action)).setup().get();
    }

    private static Fragment shown(CircleActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads whatever fragment currently occupies the single container the activity swaps
        // screens in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** join_circle opens the join screen, whose Create the activity answers with creation. */
    @Test
    public void joinScreenAndItsCreateButton() throws Exception {
        CircleActivity activity = open("join_circle");
        assertTrue(shown(activity) instanceof CircleJoinFragment);

        activity.findViewById(R.id.btn_create).performClick();
        assertTrue(shown(activity) instanceof CreateCircleFragment);
        // Back returns to the join screen, so creation is added to the back stack rather than
        // replacing the join screen outright.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof CircleJoinFragment);
    }

    /** share_code shows the stored invite code; any other action opens circle creation. */
    @Test
    public void shareCodeAndCreate() throws Exception {
        // The invite code is read from stored preferences, so it must be written before the
        // activity opens.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "LastJoinedCircleCode", "QWERTY");
        CircleActivity share = open("share_code");
        assertTrue(shown(share) instanceof InviteCodeFragment);
        assertEquals("QWERTY", ((TextView) share.findViewById(R.id.tv_code)).getText().toString());

        // "circle_create" is just one value other than the two named ones; per the method's
        // comment, any such value leads to creation.
        assertTrue(shown(open("circle_create")) instanceof CreateCircleFragment);
    }
}
