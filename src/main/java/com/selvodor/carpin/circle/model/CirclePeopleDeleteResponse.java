package com.selvodor.carpin.circle.model;

import com.google.gson.u.a_2;
import com.google.gson.u.c_2;

import java.util.List;

/**
 * Response model for removing a person from a circle. Data holds a single CirclePeople object
 * rather than a list.
 */
public class CirclePeopleDeleteResponse {

    @c_2("data")
    @a_2
    private CirclePeopleDeleteResponse.Data data;
    @c_2("errors")
    @a_2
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

    public class UserDetail {

        @c_2("id")
        @a_2
        private Integer id;
        @c_2("locationEnabled")
        @a_2
        private Boolean locationEnabled;
        /**
         * String here. CircleJoinResponse declares the same key as Object, so values do not carry
         * over between the two models unchanged.
         */
        @c_2("onesignalId")
        @a_2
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

    public class User {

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
        @c_2("userDetail")
        @a_2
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
     * Named CirclePeople here, while the other responses use Circleperson. The types are distinct
     * and not assignable to each other.
     */
    public class CirclePeople {

        @c_2("id")
        @a_2
        private Integer id;
        /**
         * Boxed Boolean that may be null. Use Boolean.TRUE.equals(...) rather than unboxing it
         * directly.
         */
        @c_2("isDeleted")
        @a_2
        private Boolean isDeleted;
        @c_2("user")
        @a_2
        private CirclePeopleDeleteResponse.User user;
        @c_2("userType")
        @a_2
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

    public class Data {

        /**
         * A single entry of this class's own CirclePeople type, not the list used in the other
         * responses.
         */
        @c_2("circlePeople")
        @a_2
        private CirclePeople circlePeople;

        public CirclePeopleDeleteResponse.CirclePeople getCirclePeople() {
            return circlePeople;
        }

        public void setCirclePeople(CirclePeopleDeleteResponse.CirclePeople circlePeople) {
            this.circlePeople = circlePeople;
        }

    }

}
