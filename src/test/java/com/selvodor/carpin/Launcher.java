package com.selvodor.carpin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app the way a phone would, with Robolectric as Android's host: the backend stand-in
 * on 127.0.0.1 with the app pointed at it, the manifest's providers, then the launcher activity.
 * It follows the screens a new user meets and prints each screen's texts. Not a test: README's
 * start command runs it (mvn test -Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        BackendServer server = TestBackend.start();
        TestBackend.startProviders();
        try {
            Activity splash = show(Robolectric.buildActivity(SplashScreen.class).setup().get());
            idle(3000);
            Activity privacy = follow(splash);
            privacy.findViewById(R.id.btn_accept).performClick();
            Activity permission = follow(privacy);
            for (int allow : new int[]{R.id.tvLocationAllow, R.id.tvGalleryAllow, R.id.tvCameraAllow}) {
                permission.findViewById(allow).performClick();
                // The user answers the system prompt with Allow.
                ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            show(permission).findViewById(R.id.btnNext).performClick();
            Activity main = follow(permission);
            idle(1000);
            follow(main);
        } finally {
            server.stop();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the given one asked for, as Android would, and shows it. */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return show(Robolectric.buildActivity(type, next).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        idle(0);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==" + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
