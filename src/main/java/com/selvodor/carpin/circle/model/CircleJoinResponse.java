/*
 * Describes the shape of a JSON response whose data section holds one circle with its members, so
 * Gson can map it into nested objects. Data leads to Circle, Circle to a list of Circleperson
 * entries, each Circleperson to a User, and each User to a UserDetail. Gson fills every field by
 * its SerializedName key and leaves it null when that key is missing. Getters and setters only
 * read and replace fields and make no checks.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleJoinResponse {

    /**
     * Null when the JSON has no data key or the value is null, so callers reading the circle must
     * check this first.
     */
    @SerializedName("data")
    @Expose
    private CircleJoinResponse.Data data;
    /**
     * Gson's generic Object handling turns each error entry into a String, Double, Boolean, map or
     * list, following its JSON type. Callers must check the runtime type before use, and the list
     * stays null when the key is absent.
     */
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public CircleJoinResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(CircleJoinResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * id and locationEnabled are wrapper types, so a missing key leaves them null, and unboxing
     * such a null throws NullPointerException.
     */
    public class UserDetail {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("locationEnabled")
        @Expose
        private Boolean locationEnabled;
        /**
         * Declared as Object, so its runtime type follows the JSON value: a JSON string gives a
         * String, a number such as 7 gives the Double 7.0, and JSON null leaves it null.
         */
        @SerializedName("onesignalId")
        @Expose
        private Object onesignalId;

        public Integer getId() {
            return id;
        }

        public Boolean getLocationEnabled() {
            return locationEnabled;
        }

        public Object getOnesignalId() {
            return onesignalId;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLocationEnabled(Boolean locationEnabled) {
            this.locationEnabled = locationEnabled;
        }

        public void setOnesignalId(Object onesignalId) {
            this.onesignalId = onesignalId;
        }

    }

    /**
     * id is a String here, while the circle and member ids around it are Integers.
     */
    public class User {

        /**
         * Typed as Object, unlike the String avatarUrl in the other responses, so a caller needing
         * text must check for a String before casting.
         */
        @SerializedName("avatarUrl")
        @Expose
        private Object avatarUrl;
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
        private CircleJoinResponse.UserDetail userDetail;

        public Object getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public CircleJoinResponse.UserDetail getUserDetail() {
            return userDetail;
        }

        public void setAvatarUrl(Object avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public void setUserDetail(CircleJoinResponse.UserDetail userDetail) {
            this.userDetail = userDetail;
        }

    }

    /**
     * Links a user to the circle with a role string and a deletion flag. isDeleted is null when
     * the key is absent, so test it with Boolean.TRUE.equals rather than unboxing.
     */
    public class Circleperson {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("isDeleted")
        @Expose
        private Boolean isDeleted;
        @SerializedName("user")
        @Expose
        private CircleJoinResponse.User user;
        @SerializedName("userType")
        @Expose
        private String userType;

        public Integer getId() {
            return id;
        }

        public Boolean getIsDeleted() {
            return isDeleted;
        }

        public CircleJoinResponse.User getUser() {
            return user;
        }

        public String getUserType() {
            return userType;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setIsDeleted(Boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setUser(CircleJoinResponse.User user) {
            this.user = user;
        }

        public void setUserType(String userType) {
            this.userType = userType;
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
         * Taken straight from the JSON and not derived from circlePeople, so the two can differ.
         */
        @SerializedName("peopleCount")
        @Expose
        private Integer peopleCount;
        /**
         * Null when the key is absent and empty when the JSON array is empty, so iterate only
         * after a null check.
         */
        @SerializedName("circlePeople")
        @Expose
        private List<CircleJoinResponse.Circleperson> circlePeople = null;

        public List<CircleJoinResponse.Circleperson> getCirclePeople() {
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

        public void setCirclePeople(List<CircleJoinResponse.Circleperson> circlePeople) {
            this.circlePeople = circlePeople;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeopleCount(Integer peopleCount) {
            this.peopleCount = peopleCount;
        }

    }

    /**
     * Wraps the data key and holds a single circle, not a list.
     */
    public class Data {

        @SerializedName("circle")
        @Expose
        private CircleJoinResponse.Circle circle;

        public CircleJoinResponse.Circle getCircle() {
            return circle;
        }

        public void setCircle(CircleJoinResponse.Circle circle) {
            this.circle = circle;
        }

    }

}
