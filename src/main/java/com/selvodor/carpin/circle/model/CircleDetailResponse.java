/*
 * Gson model of a circle-detail reply, nested four levels deep: data holds the circle, the circle
 * holds its member list, each member holds its user, and each user holds a detail record. A caller
 * walks getData().getCircle().getCirclePeople() and then calls getUser() and getUserDetail() on
 * each entry. Each field is bound to its JSON key through @SerializedName. A key that is missing,
 * or sent as JSON null, leaves its field null, and this includes the boxed Integer and Boolean
 * fields.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for a circle's detail, the same shape as CircleJoinResponse except that
 * avatarUrl and onesignalId are Strings. Check data before walking data.circle.circlePeople.
 */
public class CircleDetailResponse {

    /**
     * Stays null when the reply has no "data" key, so getData() can return null even when the call
     * succeeded.
     */
    @SerializedName("data")
    @Expose
    private CircleDetailResponse.Data data;
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public CircleDetailResponse.Data getData() {
        return data;
    }

    public void setData(CircleDetailResponse.Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, like every nested type below. Each instance holds a reference to an
     * enclosing CircleDetailResponse and cannot be created without one.
     */
    public class UserDetail {

        /**
         * Boxed, so an absent id stays null; unboxing it straight into an int would throw a
         * NullPointerException.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * May be null when the key is absent, so test it against Boolean.TRUE rather than unboxing
         * it.
         */
        @SerializedName("locationEnabled")
        @Expose
        private Boolean locationEnabled;
        @SerializedName("onesignalId")
        @Expose
        private String onesignalId;

        public Integer getId() {
            return id;
        }

        public Boolean getLocationEnabled() {
            return locationEnabled;
        }

        public String getOnesignalId() {
            return onesignalId;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

    public class User {

        @SerializedName("avatarUrl")
        @Expose
        private String avatarUrl;
        /**
         * A user id is a String, unlike the Integer ids of the member, the detail and the circle.
         * Compare it with equals, since == tests identity.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("surname")
        @Expose
        private String surname;
        @SerializedName("userDetail")
        @Expose
        private CircleDetailResponse.UserDetail userDetail;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public CircleDetailResponse.UserDetail getUserDetail() {
            return userDetail;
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

    public class Circleperson {

        /**
         * The membership's own id, distinct from the member's user id, which is user.id.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * Boxed like the other flags, so getIsDeleted() returns null when the server leaves the
         * key out.
         */
        @SerializedName("isDeleted")
        @Expose
        private Boolean isDeleted;
        @SerializedName("user")
        @Expose
        private CircleDetailResponse.User user;
        @SerializedName("userType")
        @Expose
        private String userType;

        public Integer getId() {
            return id;
        }

        public Boolean getIsDeleted() {
            return isDeleted;
        }

        public CircleDetailResponse.User getUser() {
            return user;
        }

        public String getUserType() {
            return userType;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

    public class Circle {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * A separate field in the reply, not counted from circlePeople, so it can be read even
         * when that list is null.
         */
        @SerializedName("peopleCount")
        @Expose
        private Integer peopleCount;
        /**
         * Starts as null rather than an empty list, so an absent key gives a null list and
         * iterating it unchecked throws.
         */
        @SerializedName("circlePeople")
        @Expose
        private List<CircleDetailResponse.Circleperson> circlePeople = null;

        public List<CircleDetailResponse.Circleperson> getCirclePeople() {
            return circlePeople;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getPeopleCount() {
            return peopleCount;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Holds only the circle, under the "circle" key.
     */
    public class Data {

        @SerializedName("circle")
        @Expose
        private CircleDetailResponse.Circle circle;

        public CircleDetailResponse.Circle getCircle() {
            return circle;
        }

    }

}
