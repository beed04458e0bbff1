package com.selvodor.carpin.circle.model;

import com.google.gson.u.a_2;
import com.google.gson.u.c_2;

import java.util.List;

/**
 * Response model for joining a circle. Every field is null until a setter fills it, so check data
 * before walking data.circle.circlePeople.
 */
public class CircleJoinResponse {

    @c_2("data")
    @a_2
    private CircleJoinResponse.Data data;
    @c_2("errors")
    @a_2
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
     * Non-static inner class, like every nested type below. Each instance holds a reference to an
     * enclosing CircleJoinResponse and cannot be created without one.
     */
    public class UserDetail {

        @c_2("id")
        @a_2
        private Integer id;
        @c_2("locationEnabled")
        @a_2
        private Boolean locationEnabled;
        @c_2("onesignalId")
        @a_2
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

    public class User {

        @c_2("avatarUrl")
        @a_2
        private Object avatarUrl;
        @c_2("id")
        @a_2
        private String id;
        @c_2("name")
        @a_2
        private String name;
        @c_2("surname")
        @a_2
        private String surname;
        @c_2("userDetail")
        @a_2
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

    public class Circleperson {

        @c_2("id")
        @a_2
        private Integer id;
        /**
         * Boxed Boolean that may be null. Unboxing a null in a condition throws
         * NullPointerException, so compare with Boolean.TRUE.equals(...).
         */
        @c_2("isDeleted")
        @a_2
        private Boolean isDeleted;
        @c_2("user")
        @a_2
        private CircleJoinResponse.User user;
        @c_2("userType")
        @a_2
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

        @c_2("id")
        @a_2
        private Integer id;
        @c_2("name")
        @a_2
        private String name;
        /**
         * Stored apart from circlePeople. Nothing here keeps this count equal to the list size.
         */
        @c_2("peopleCount")
        @a_2
        private Integer peopleCount;
        @c_2("circlePeople")
        @a_2
        private List<CircleJoinResponse.Circleperson> circlePeople = null;

        /**
         * Returns the stored list itself, so changes made by the caller show up in this object.
         */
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

    public class Data {

        @c_2("circle")
        @a_2
        private CircleJoinResponse.Circle circle;

        public CircleJoinResponse.Circle getCircle() {
            return circle;
        }

        public void setCircle(CircleJoinResponse.Circle circle) {
            this.circle = circle;
        }

    }

}
