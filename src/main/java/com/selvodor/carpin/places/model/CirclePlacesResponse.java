/*
 * Gson model for the reply that lists a circle's saved places. data wraps the places list, and
 * each Place carries its address, coordinates, radius and a nested PlaceType. Every field is boxed
 * or a String, so a key the server leaves out becomes null, and callers must check for null before
 * unboxing or parsing.
 */
package com.selvodor.carpin.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CirclePlacesResponse {

    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("errors")
    private List<Object> errors = null;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        @Expose
        @SerializedName("places")
        private List<Place> places = null;

        public List<Place> getPlaces() {
            return places;
        }

    }

    /**
     * Coordinates and radius are Strings, as in PlaceDeleteResponse.Place; Gson also accepts JSON
     * numbers for them. Callers parse them with Double.valueOf.
     */
    public class Place {

        @Expose
        @SerializedName("address")
        private String address;
        /**
         * Boxed Integer, so compare ids with equals. == holds for cached values such as 127 but
         * can be false for 128.
         */
        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * No setter. It is null when the key is absent, and unboxing it into a boolean then throws
         * NullPointerException.
         */
        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;
        /**
         * Double.valueOf("12.5") gives 12.5. A null value throws NullPointerException, and "" or
         * other non-numeric text throws NumberFormatException.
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
        /**
         * Null when the reply has no type object, and getPlaceType().getId() then throws.
         */
        @Expose
        @SerializedName("placeType")
        private PlaceType placeType;
        /**
         * Parsed by callers the same way as the coordinates, so "150" becomes 150.0 metres. It has
         * no setter.
         */
        @Expose
        @SerializedName("radiusInMeters")
        private String radiusInMeters;

        public String getAddress() {
            return address;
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

        public void setId(Integer id) {
            this.id = id;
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

    }

    /**
     * Type id: 1 house, 2 work, 3 other, 4 school.
     */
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

}
