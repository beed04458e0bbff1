/*
 * Describes the shape of a JSON response whose data section holds a single membership entry, so
 * Gson can map it into nested objects. Data leads to CirclePeople, CirclePeople to User, and User
 * to UserDetail. Every field is a nullable reference that stays null when its key is missing.
 * Accessors only read or replace values.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CirclePeopleDeleteResponse {

    /**
     * Null when the data key is absent, so check it before reading circlePeople.
     */
    @SerializedName("data")
    @Expose
    private CirclePeopleDeleteResponse.Data data;
    /**
     * Each element's runtime type follows its JSON type (String, Double, Boolean, map or list)
     * under Gson's Object handling.
     */
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public CirclePeopleDeleteResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(CirclePeopleDeleteResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * Uses the same keys as the join response's detail record, but onesignalId is a String here. A
     * JSON number is kept as its text, while an object or array makes Gson throw.
     */
    public class UserDetail {

        @SerializedName("id")
        @Expose
        private Integer id;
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

        public void setLocationEnabled(Boolean locationEnabled) {
            this.locationEnabled = locationEnabled;
        }

        public void setOnesignalId(String onesignalId) {
            this.onesignalId = onesignalId;
        }

    }

    /**
     * avatarUrl is a String here, unlike the Object-typed field in the join response.
     */
    public class User {

        @SerializedName("avatarUrl")
        @Expose
        private String avatarUrl;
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
        private CirclePeopleDeleteResponse.UserDetail userDetail;

        public String getAvatarUrl() {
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

        public CirclePeopleDeleteResponse.UserDetail getUserDetail() {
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

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public void setUserDetail(CirclePeopleDeleteResponse.UserDetail userDetail) {
            this.userDetail = userDetail;
        }

    }

    /**
     * Maps a single membership object, not a list: its id, role, user and isDeleted flag. The flag
     * is null when the key is missing, so test it with Boolean.TRUE.equals rather than unboxing.
     */
    public class CirclePeople {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("isDeleted")
        @Expose
        private Boolean isDeleted;
        @SerializedName("user")
        @Expose
        private CirclePeopleDeleteResponse.User user;
        @SerializedName("userType")
        @Expose
        private String userType;

        public Integer getId() {
            return id;
        }

        public Boolean getIsDeleted() {
            return isDeleted;
        }

        public CirclePeopleDeleteResponse.User getUser() {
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

        public void setUser(CirclePeopleDeleteResponse.User user) {
            this.user = user;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

    }

    /**
     * circlePeople is one object here, so a JSON array under that key makes Gson throw
     * JsonSyntaxException.
     */
    public class Data {

        @SerializedName("circlePeople")
        @Expose
        private CirclePeople circlePeople;

        public CirclePeopleDeleteResponse.CirclePeople getCirclePeople() {
            return circlePeople;
        }

        public void setCirclePeople(CirclePeopleDeleteResponse.CirclePeople circlePeople) {
            this.circlePeople = circlePeople;
        }

    }

}
