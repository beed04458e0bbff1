/*
 * Gson model for the reply that lists a user's place-history entries. The top level holds data and
 * errors, data holds placeList, and each PlaceList entry may point to a RelatedPlace. Every field
 * is boxed or a String, so any key the server leaves out arrives as null rather than as a default
 * value.
 */
package com.selvodor.carpin.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CirclePlaceHistoryListResponse {

    /**
     * Null when the reply has no data key, so callers check it before calling getPlaceList.
     */
    @Expose
    @SerializedName("data")
    private Data data;
    /**
     * Null when the key is absent, since the initializer only restates the default. No getter
     * exposes it.
     */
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
        @SerializedName("placeList")
        private List<PlaceList> placeList = null;

        public List<PlaceList> getPlaceList() {
            return placeList;
        }

    }

    /**
     * One arrival or departure, as saved through CirclePlaceHistory. Callers show characters 11 to
     * 15 of startedAt and finishedAt, so a non-empty value must hold HH:mm there, as
     * "yyyy-MM-dd HH:mm:ss" does.
     */
    public class PlaceList {

        /**
         * Held as text and never parsed here. A caller reading characters 11 to 15 needs at least
         * 16 characters: "2020-01-01 08:30:00" yields "08:30", and a shorter value makes substring
         * throw.
         */
        @Expose
        @SerializedName("finishedAt")
        private String finishedAt;
        @Expose
        @SerializedName("highestSpeed")
        private String highestSpeed;
        /**
         * Boxed Double, unlike CirclePlaceHistory's primitive. A missing coordinate therefore
         * arrives as null, and unboxing it into a double throws NullPointerException.
         */
        @Expose
        @SerializedName("latitude")
        private Double latitude;
        @Expose
        @SerializedName("longitude")
        private Double longitude;
        /**
         * Null when the entry is tied to no saved place.
         */
        @Expose
        @SerializedName("relatedPlace")
        private RelatedPlace relatedPlace;
        @Expose
        @SerializedName("startedAt")
        private String startedAt;
        @Expose
        @SerializedName("type")
        private String type;

        public String getFinishedAt() {
            return finishedAt;
        }

        public String getHighestSpeed() {
            return highestSpeed;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public RelatedPlace getRelatedPlace() {
            return relatedPlace;
        }

        public String getStartedAt() {
            return startedAt;
        }

        public String getType() {
            return type;
        }

        public void setFinishedAt(String finishedAt) {
            this.finishedAt = finishedAt;
        }

        public void setHighestSpeed(String highestSpeed) {
            this.highestSpeed = highestSpeed;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public void setStartedAt(String startedAt) {
            this.startedAt = startedAt;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    public class RelatedPlace {

        @Expose
        @SerializedName("address")
        private String address;
        /**
         * Boxed Integer, so a missing id is null. Compare ids with equals, because == on boxes
         * holds only for small cached values such as 127 and can fail for 128.
         */
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("name")
        private String name;

        public String getAddress() {
            return address;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
