/*
 * Posts a high-priority chat notification that opens ChatActivity for one user when tapped. The
 * constructor prepares the notification channel on Android O and later. showChatNotification
 * builds each notification on that channel and gives it a fresh notification id and PendingIntent
 * request code, so earlier notifications stay intact.
 */
package com.selvodor.carpin.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selvodor.carpin.R;
import com.selvodor.carpin.chat.ChatActivity;

public class ChatNotificationHelper {
  /**
   * Shared by all instances and only ever incremented, so each notification posted within a
   * process gets a new id and none replaces another; the first id used is one above this start
   * value.
   */
  private static int notificationCounter = 918006;
  private Context context;
  private NotificationManager notificationManager;
  private String chatUserId;

  public ChatNotificationHelper(Context context, String chatUserId) {
    this.context = context;
    notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.chatUserId = chatUserId;
    // Channels exist only from API 26, and the id created here must match the one given to the
    // builder for posts on those versions to succeed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel("OSCustomNotifications", "Carpin", NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  public void showChatNotification(final String message) {
    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra("selectedUserId", chatUserId);

    // PendingIntents that differ only in extras count as the same, so a distinct request code
    // keeps FLAG_UPDATE_CURRENT from overwriting the user id held by an earlier notification; the
    // cast keeps the low 32 bits of the millisecond clock.
    final int requestCode = (int) System.currentTimeMillis();

    PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
        "OSCustomNotifications");

    builder.setContentTitle(message);
    builder.setContentIntent(pendingIntent);
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setSmallIcon(R.drawable.ic_notification);
    builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    builder.setGroup("groupChat");
    // Tapping the notification removes it.
    builder.setAutoCancel(true);
    builder.setTicker(message);
    builder.setWhen(System.currentTimeMillis());

    notificationManager.notify(++notificationCounter, builder.build());
  }

}
