/*
 * Holds a JSON reply of the same shape as PlaceCreateResponse: a data object with one place and an
 * errors list, with the nested circle, code pool, members and users mapped by @SerializedName and
 * marked with @Expose. The one difference in shape is in Place, which keeps latitude and longitude
 * as Strings instead of Doubles, so the two models' places cannot be swapped without converting
 * those fields. The inner classes are non-static, so Java code can only create them through an
 * enclosing instance.
 */
package com.selvodor.carpin.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceDeleteResponse {

    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("errors")
    private List<Object> errors = null;

    public Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * Code record of the circle; its times are the raw strings from the JSON and are not parsed.
     */
    public class CircleCodePool {

        @Expose
        @SerializedName("assignedAt")
        private String assignedAt;
        @Expose
        @SerializedName("code")
        private String code;
        @Expose
        @SerializedName("expiresAt")
        private String expiresAt;
        @Expose
        @SerializedName("id")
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
     * Circle owning the place; peopleCount and circlePeople are read independently, so their
     * agreement is not checked here.
     */
    public class Circle {

        @Expose
        @SerializedName("circleCodePool")
        private CircleCodePool circleCodePool;
        @Expose
        @SerializedName("circlePeople")
        private List<Circleperson> circlePeople = null;
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("peopleCount")
        private Integer peopleCount;

        public CircleCodePool getCircleCodePool() {
            return circleCodePool;
        }

        public List<Circleperson> getCirclePeople() {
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

        public void setCircleCodePool(CircleCodePool circleCodePool) {
            this.circleCodePool = circleCodePool;
        }

        public void setCirclePeople(List<Circleperson> circlePeople) {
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
     * Wrapper under data holding only the place.
     */
    public class Data {

        @Expose
        @SerializedName("place")
        private Place place;

        public Place getPlace() {
            return place;
        }

        public void setPlace(Place place) {
            this.place = place;
        }

    }

    /**
     * Place record in which latitude, longitude and radiusInMeters are all Strings; any numeric
     * use needs parsing by the caller.
     */
    public class Place {

        @Expose
        @SerializedName("address")
        private String address;
        @Expose
        @SerializedName("circle")
        private Circle circle;
        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * Boxed Boolean, null when the key is missing.
         */
        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;
        /**
         * String here, where PlaceCreateResponse.Place uses Double for the same key.
         */
        @Expose
        @SerializedName("latitude")
        private String latitude;
        @Expose
        @SerializedName("longitude")
        private String longitude;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("placeType")
        private PlaceType placeType;
        @Expose
        @SerializedName("radiusInMeters")
        private String radiusInMeters;

        public String getAddress() {
            return address;
        }

        public Circle getCircle() {
            return circle;
        }

        public Integer getId() {
            return id;
        }

        public Boolean getIsDeleted() {
            return isDeleted;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public PlaceType getPlaceType() {
            return placeType;
        }

        public String getRadiusInMeters() {
            return radiusInMeters;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCircle(Circle circle) {
            this.circle = circle;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setIsDeleted(Boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlaceType(PlaceType placeType) {
            this.placeType = placeType;
        }

        public void setRadiusInMeters(String radiusInMeters) {
            this.radiusInMeters = radiusInMeters;
        }

    }

    /**
     * One circle member: the user and a free-form userType string.
     */
    public class Circleperson {

        @Expose
        @SerializedName("user")
        private User user;
        @Expose
        @SerializedName("userType")
        private String userType;

        public User getUser() {
            return user;
        }

        public String getUserType() {
            return userType;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

    }

    public class PlaceType {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    public class User {

        /**
         * Object typing accepts a JSON null, string or other value as is, so callers must check
         * the type before use.
         */
        @Expose
        @SerializedName("avatarUrl")
        private Object avatarUrl;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * Typed as Object like avatarUrl, while name is a String.
         */
        @Expose
        @SerializedName("surname")
        private Object surname;

        public Object getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Object getSurname() {
            return surname;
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

        public void setSurname(Object surname) {
            this.surname = surname;
        }

    }

}
