/*
 * Holds a JSON reply whose data object carries one place, next to an errors list. Each field is
 * matched to its JSON key by @SerializedName and marked with @Expose for a Gson instance set to
 * honour that annotation. Place nests its circle and place type; the circle nests a code pool and
 * a list of members, each holding a user. All inner classes are non-static, so creating one in
 * Java code needs an enclosing PlaceCreateResponse instance.
 */
package com.selvodor.carpin.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceCreateResponse {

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
     * Code record attached to a circle; assignedAt and expiresAt stay as the raw strings from the
     * JSON, with no date parsing here.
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
     * Circle owning the place; peopleCount is read separately, so nothing here keeps it equal to
     * the size of circlePeople.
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
     * Wrapper under data whose only field is the place.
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
     * Place record with Double coordinates, while radiusInMeters stays a String that is not
     * converted here.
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
         * Boxed Boolean, so an absent key gives null rather than false.
         */
        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;
        @Expose
        @SerializedName("latitude")
        private Double latitude;
        @Expose
        @SerializedName("longitude")
        private Double longitude;
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * Nested object carrying the type's id and name.
         */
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

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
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

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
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
     * One circle member: the user plus a userType string whose values nothing here restricts.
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
         * Typed as Object, so a JSON null, string or other value is kept as Gson finds it and
         * callers must check its type before use.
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
         * Same Object typing as avatarUrl, unlike the String name above.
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
