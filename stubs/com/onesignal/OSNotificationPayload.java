// Stand-in for OneSignal's OSNotificationPayload: the content of a push as it arrived.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The sender's custom data; null when the push carried none. */
    public JSONObject additionalData;
    /** The whole push as JSON text. */
    public String rawPayload;
    public String body;
}
