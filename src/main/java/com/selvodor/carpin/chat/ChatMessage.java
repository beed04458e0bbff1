/*
 * Holds one chat message as stored in the Realtime Database, written with setValue and read with
 * getValue in ChatActivity. The empty constructor and setters let the database mapper fill it, and
 * the getters decide the stored keys. @Keep preserves those members through code shrinking, since
 * the mapper finds them by reflection.
 */
package com.selvodor.carpin.chat;

import androidx.annotation.Keep;

import com.google.firebase.database.PropertyName;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored keys with no matching property are ignored when reading.
 */
@IgnoreExtraProperties
@Keep
public class ChatMessage {
    private String content;
    /**
     * The annotation on the field, getter and setter keeps the key fromID; the getter name alone
     * would map to fromId.
     */
    @PropertyName("fromID")
    private String fromID;
    private boolean isRead;
    /**
     * Whole seconds since the epoch, as ChatActivity writes it.
     */
    private long timestamp;
    @PropertyName("toID")
    private String toID;
    private String type;

    /**
     * Required by the database mapper to create instances before setting fields.
     */
    public ChatMessage() {

    }

    public String getContent() {
        return content;
    }
    @PropertyName("fromID")
    public String getFromId() {
        return fromID;
    }
    /**
     * The mapper strips the is prefix, so this maps to the key isRead, the child ChatActivity
     * writes when marking a message read.
     */
    public boolean isIsRead() {
        return isRead;
    }



    public long getTimestamp() {
        return timestamp;
    }
    @PropertyName("toID")
    public String getToId() {
        return toID;
    }

    public String getType() {
        return type;
    }



    public void setContent(String content) {
        this.content = content;
    }

    @PropertyName("fromID")
    public void setFromId(String fromID) {
        this.fromID = fromID;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @PropertyName("toID")
    public void setToId(String toID) {
        this.toID = toID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ChatMessage(String content, String fromID, boolean isRead, long timestamp, String toID, String type) {
        this.content = content;
        this.fromID = fromID;
        this.isRead = isRead;
        this.timestamp = timestamp;
        this.toID = toID;
        this.type = type;
    }

}
