/*
 * Gson model of a notification-send reply. It has an id, a recipient count, and an external_id
 * kept as a plain Object, so Gson maps whatever JSON value arrives to a generic type such as
 * String, Double or map.
 */
package com.selvodor.carpin.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OneSignalNotificationResponse {

    @Expose
    @SerializedName("external_id")
    private Object external_id;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Boxed, so the count is null when the reply omits it, and callers must check before unboxing.
     */
    @Expose
    @SerializedName("recipients")
    private Integer recipients;

    public Object getExternal_id() {
        return external_id;
    }

    public String getId() {
        return id;
    }

    public Integer getRecipients() {
        return recipients;
    }

    public void setExternal_id(Object external_id) {
        this.external_id = external_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecipients(Integer recipients) {
        this.recipients = recipients;
    }
}
