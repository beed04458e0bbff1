/*
 * Gson model for the reply that lists place settings. data holds placeSettings, and each
 * PlaceSetting pairs its id and its arrival and leave flags with the member it belongs to, in
 * RelatedUser. Keys the server leaves out arrive as null.
 */
package com.selvodor.carpin.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One PlaceSetting per circle member, the caller's own included.
 */
public class PlaceDetailResponse {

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
        @SerializedName("placeSettings")
        private List<PlaceSetting> placeSettings = null;

        public List<PlaceSetting> getPlaceSettings() {
            return placeSettings;
        }

    }

    public class RelatedUser {

        @Expose
        @SerializedName("avatarUrl")
        private String avatarUrl;
        /**
         * User ids are Strings here, while place-setting ids are Integers. Match users with
         * String.equals.
         */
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

    public class PlaceSetting {

        /**
         * Boxed, so a missing id is null, and unboxing it throws NullPointerException.
         */
        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * Boxed Booleans, so the JSON values must be true or false (not 1 or 0). Unboxing a
         * null throws NullPointerException.
         */
        @Expose
        @SerializedName("notifyOnArrival")
        private Boolean notifyOnArrival;
        @Expose
        @SerializedName("notifyOnLeave")
        private Boolean notifyOnLeave;
        /**
         * Null when the key is absent; reading the member's name or avatar through it then throws.
         */
        @Expose
        @SerializedName("relatedUser")
        private RelatedUser relatedUser;

        public Integer getId() {
            return id;
        }

        public Boolean getNotifyOnArrival() {
            return notifyOnArrival;
        }

        public Boolean getNotifyOnLeave() {
            return notifyOnLeave;
        }

        public RelatedUser getRelatedUser() {
            return relatedUser;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

}
