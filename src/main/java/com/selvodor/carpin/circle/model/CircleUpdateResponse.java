/*
 * Describes the shape of a JSON response whose data section holds one circle with its code pool
 * entry, so Gson can map it into nested objects. Data leads to Circle, and Circle leads to
 * CircleCodePool. No member list is mapped, so Gson ignores any member data in the JSON.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleUpdateResponse {

    /**
     * Null when data is absent, so check it before reading the circle.
     */
    @SerializedName("data")
    @Expose
    private CircleUpdateResponse.Data data;
    /**
     * Each element is a String, Double, Boolean, map or list, following its JSON type.
     */
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public CircleUpdateResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(CircleUpdateResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * assignedAt and expiresAt stay as raw strings, so parse them before comparing times.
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
     * peopleCount is reported by the server, not computed here, and is null if the key is missing.
     */
    public class Circle {

        /**
         * Null when the circle JSON has no code pool entry.
         */
        @SerializedName("circleCodePool")
        @Expose
        private CircleUpdateResponse.CircleCodePool circleCodePool;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("peopleCount")
        @Expose
        private Integer peopleCount;

        public CircleUpdateResponse.CircleCodePool getCircleCodePool() {
            return circleCodePool;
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

        public void setCircleCodePool(CircleUpdateResponse.CircleCodePool circleCodePool) {
            this.circleCodePool = circleCodePool;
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
     * Holds one circle, not a list, so a JSON array under circle makes Gson throw.
     */
    public class Data {

        @SerializedName("circle")
        @Expose
        private CircleUpdateResponse.Circle circle;

        public CircleUpdateResponse.Circle getCircle() {
            return circle;
        }

        public void setCircle(CircleUpdateResponse.Circle circle) {
            this.circle = circle;
        }

    }

}
