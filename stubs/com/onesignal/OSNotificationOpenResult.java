// Stand-in for OneSignal's OSNotificationOpenResult: the push a user tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
