package com.selvodor.carpin.circle.model;

import com.google.gson.u.a_2;
import com.google.gson.u.c_2;

import java.util.List;

/**
 * Response model for the circle list. Its nested types are separate from the same-named ones in
 * the other response files and carry fewer fields. Circleperson here, for instance, has no id or
 * isDeleted.
 */
public class CircleListResponse {

    @c_2("data")
    @a_2
    private CircleListResponse.Data data;
    @c_2("errors")
    @a_2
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

    public class User {

        /**
         * String here, unlike the Object avatarUrl in CircleJoinResponse.
         */
        @c_2("avatarUrl")
        @a_2
        private String avatarUrl;
        @c_2("id")
        @a_2
        private String id;
        @c_2("name")
        @a_2
        private String name;
        @c_2("surname")
        @a_2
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

    public class Circleperson {

        @c_2("user")
        @a_2
        private CircleListResponse.User user;
        @c_2("userType")
        @a_2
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

    public class CircleCodePool {

        /**
         * Both timestamps are kept as raw Strings. Parse them before comparing or checking expiry.
         */
        @c_2("assignedAt")
        @a_2
        private String assignedAt;
        @c_2("code")
        @a_2
        private String code;
        @c_2("expiresAt")
        @a_2
        private String expiresAt;
        @c_2("id")
        @a_2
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

    public class Circle {

        /**
         * Null until set, so check it before calling getCode().
         */
        @c_2("circleCodePool")
        @a_2
        private CircleListResponse.CircleCodePool circleCodePool;
        @c_2("id")
        @a_2
        private Integer id;
        @c_2("name")
        @a_2
        private String name;
        /**
         * Independent of circlePeople, so the count and the list size may differ.
         */
        @c_2("peopleCount")
        @a_2
        private Integer peopleCount;
        @c_2("circlePeople")
        @a_2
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

    public class Data {

        /**
         * Null until set, not an empty list, so a null check must come before iterating.
         */
        @c_2("circles")
        @a_2
        private List<CircleListResponse.Circle> circles = null;

        public List<CircleListResponse.Circle> getCircles() {
            return circles;
        }

        /**
         * Stores the list passed in as it is, without copying.
         */
        public void setCircles(List<CircleListResponse.Circle> circles) {
            this.circles = circles;
        }

    }

}
