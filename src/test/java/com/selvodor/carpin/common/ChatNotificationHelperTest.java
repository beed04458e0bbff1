/*
 * Posts two chat notifications for the same sender through ChatNotificationHelper, then inspects
 * what the shadowed notification manager recorded. The test checks that both are kept, along with
 * the channel, the title text and the pending intent that opens ChatActivity for that sender.
 */
package com.selvodor.carpin.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selvodor.carpin.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationHelperTest {

    @Test
    public void chatNotificationsStackAndOpenTheSendersChat() {
        Context context = RuntimeEnvironment.getApplication();
        new ChatNotificationHelper(context, "7").showChatNotification("ANN has sent you a message.");
        // A second notification with the same sender and text adds a notification rather than
        // replacing the first, as the count of 2 shows.
        new ChatNotificationHelper(context, "7").showChatNotification("ANN has sent you a message.");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Every notification from the helper is posted on this fixed channel id.
        assertEquals("OSCustomNotifications", notification.getChannelId());
        assertEquals("ANN has sent you a message.", notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow exposes the intent wrapped by the content PendingIntent, so the test can see
        // which screen a tap would open and with which extras.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The sender id passed to the helper's constructor becomes the "selectedUserId" extra.
        assertEquals("7", opened.getStringExtra("selectedUserId"));
    }
}
