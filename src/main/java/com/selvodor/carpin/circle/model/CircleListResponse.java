/*
 * Describes the shape of a JSON response whose data section holds a list of circles, so Gson can
 * build the whole tree from nested types. Data points to the circles, each Circle to one
 * CircleCodePool and a list of Circleperson, and each Circleperson to a User. Unlike the
 * single-circle join response, member entries here carry only user and role, and no user detail
 * record is mapped. Any missing key leaves its field null.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleListResponse {

    /**
     * Null when the data key is missing, so check it before calling getCircles.
     */
    @SerializedName("data")
    @Expose
    private CircleListResponse.Data data;
    /**
     * Elements come from Gson's Object handling, so each one is a String, Double, Boolean, map or
     * list matching its JSON type.
     */
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public CircleListResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(CircleListResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * All fields are Strings. A JSON number such as 5 in avatarUrl is stored as the text "5", but
     * an object or array makes Gson throw JsonSyntaxException and the whole parse fails.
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
    }

    /**
     * Carries only the user and a role string. No membership id or deletion flag is mapped, and
     * Gson skips any such keys in the JSON.
     */
    public class Circleperson {

        @SerializedName("user")
        @Expose
        private CircleListResponse.User user;
        @SerializedName("userType")
        @Expose
        private String userType;

        public CircleListResponse.User getUser() {
            return user;
        }

        public String getUserType() {
            return userType;
        }

        public void setUser(CircleListResponse.User user) {
            this.user = user;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

    }

    /**
     * assignedAt and expiresAt are kept as raw strings, so they must be parsed before they can be
     * compared as times.
     */
    public class CircleCodePool {

        @SerializedName("assignedAt")
        @Expose
        private String assignedAt;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("expiresAt")
        @Expose
        private String expiresAt;
        @SerializedName("id")
        @Expose
        private Integer id;

        public String getAssignedAt() {
            return assignedAt;
        }

        public String getCode() {
            return code;
        }

        public String getExpiresAt() {
            return expiresAt;
        }

        public Integer getId() {
            return id;
        }

        public void setAssignedAt(String assignedAt) {
            this.assignedAt = assignedAt;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setExpiresAt(String expiresAt) {
            this.expiresAt = expiresAt;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

    /**
     * peopleCount comes straight from the JSON and is not computed from circlePeople, so the two
     * may disagree.
     */
    public class Circle {

        /**
         * Null when the circle's JSON has no code pool entry.
         */
        @SerializedName("circleCodePool")
        @Expose
        private CircleListResponse.CircleCodePool circleCodePool;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("peopleCount")
        @Expose
        private Integer peopleCount;
        /**
         * Null if the key is missing. An empty JSON array gives an empty list.
         */
        @SerializedName("circlePeople")
        @Expose
        private List<CircleListResponse.Circleperson> circlePeople = null;

        public CircleListResponse.CircleCodePool getCircleCodePool() {
            return circleCodePool;
        }

        public List<CircleListResponse.Circleperson> getCirclePeople() {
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

        public void setCircleCodePool(CircleListResponse.CircleCodePool circleCodePool) {
            this.circleCodePool = circleCodePool;
        }

        public void setCirclePeople(List<CircleListResponse.Circleperson> circlePeople) {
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
     * Holds the circles array, which is null when the key is absent and empty when the server
     * sends [].
     */
    public class Data {

        @SerializedName("circles")
        @Expose
        private List<CircleListResponse.Circle> circles = null;

        public List<CircleListResponse.Circle> getCircles() {
            return circles;
        }

        public void setCircles(List<CircleListResponse.Circle> circles) {
            this.circles = circles;
        }

    }

}
