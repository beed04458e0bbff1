// Stand-in for OneSignal's OSNotification: a received push and whether the SDK displayed it.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    /** True when the SDK posted it to the notification shade. */
    public boolean shown;
}
