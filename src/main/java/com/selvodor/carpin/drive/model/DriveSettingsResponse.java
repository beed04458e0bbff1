/*
 * Gson model of a settings reply: data holds a list of settings, and each setting carries an id, a
 * relatedUser and a willNotify flag. The nested types are non-static inner classes, and
 * BatterySettingsResponse reuses them unchanged by extending this class. Keys absent from the JSON
 * leave their fields null, so callers check data and settings before walking them.
 */
package com.selvodor.carpin.drive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each setting names, in relatedUser, the circle member it is about.
 */
public class DriveSettingsResponse {

    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("errors")
    private List<Object> errors = null;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        @Expose
        @SerializedName("settings")
        private List<Setting> settings = null;

        /**
         * Returns the stored list itself, so a caller's edits change this object. The list is null
         * when the reply has no settings key.
         */
        public List<Setting> getSettings() {
            return settings;
        }

        public void setSettings(List<Setting> settings) {
            this.settings = settings;
        }

    }

    /**
     * The circle member a setting concerns. Its id is a String here, while Setting's id is an
     * Integer.
     */
    public class RelatedUser {

        @Expose
        @SerializedName("avatarUrl")
        private String avatarUrl;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * One notification setting. id and willNotify are boxed, so either can be null when its key is
     * missing.
     */
    public class Setting {

        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("relatedUser")
        private RelatedUser relatedUser;
        /**
         * Boxed Boolean, so the JSON value must be true or false (not 1 or 0). Unboxing a null
         * throws NullPointerException.
         */
        @Expose
        @SerializedName("willNotify")
        private Boolean willNotify;

        public Integer getId() {
            return id;
        }

        public RelatedUser getRelatedUser() {
            return relatedUser;
        }

        public Boolean getWillNotify() {
            return willNotify;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Changes only this object's value. Nothing in this class sends the new value anywhere.
         */
        public void setWillNotify(Boolean willNotify) {
            this.willNotify = willNotify;
        }

    }

}
