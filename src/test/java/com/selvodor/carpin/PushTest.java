/*
 * Feeds pushes to the application's OneSignal handlers and checks what the user would see.
 * receiveNotification stands in for an arriving push, and its shown flag tells whether the push
 * service displayed it itself. Notifications the app posts on its own are counted through the
 * shadowed NotificationManager. openNotification stands in for a tap on a push and is checked
 * through the next activity the application starts. A backend runs for the class because the
 * application may make requests.
 */
package com.selvodor.carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.selvodor.carpin.chat.ChatActivity;
import com.selvodor.carpin.common.PreferenceStore;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** CarpinApplication's push handlers, fed by the push service the way a device would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static BackendServer server;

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

    private static JSONObject chatFrom(String fromId) throws Exception {
        // A chat push payload with the sender's id under "fromId".
        return new JSONObject().put("notifyType", "chat").put("fromId", fromId);
    }

    private static int notifications() {
        // Counts the notifications currently posted.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void pushWhileAppIsOpenBecomesAChatNotification() throws Exception {
        // An open activity puts the app in the foreground.
        Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("webUrl", "http://example.org/")).setup();
        // In the foreground the push service does not show the push, so the app posts its own
        // notification, titled with the push's text.
        assertFalse(OneSignal.receiveNotification(chatFrom("user-2"), "Hello").shown);
        assertEquals(1, notifications());
        assertEquals("Hello", shadowOf(shadowOf(app().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void noNotificationOverAnOpenChatNorTwiceForOneTheSdkShowed() throws Exception {
        // In the background the SDK shows the push itself.
        assertTrue(OneSignal.receiveNotification(chatFrom("user-2"), "Hello").shown);
        assertEquals(1, notifications());

        Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("webUrl", "http://example.org/")).setup();
        // Marks a chat as open, which stops the app from posting.
        PreferenceStore.putBoolean(app(), "isChatActivityForeground", true);
        OneSignal.receiveNotification(chatFrom("user-2"), "Again");
        // Still one: "Again" adds nothing while the chat is open, and the first push was not
        // posted twice.
        assertEquals(1, notifications());
    }

    @Test
    public void openingAChatPushOpensTheChatWithItsSenderOtherTypesOpenMain() throws Exception {
        OneSignal.openNotification(chatFrom("user-2"), "Hello");
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user-2", chat.getStringExtra("selectedUserId"));
        // The chat is started from the application context, which on Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        OneSignal.openNotification(new JSONObject().put("notifyType", "sos").put("fromId", "user-3"), "Help");
        // A push of any type other than chat opens main.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        OneSignal.openNotification(null, "No data");
        // A push without data starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
