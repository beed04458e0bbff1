/*
 * Gson model for the reply to a place-setting update. data wraps circlePlaceSetting, which carries
 * the setting's id and its arrival and leave flags. The request sends the flags as 1 or 0 through
 * PlaceUpdateSetting, while this reply reads them as true or false.
 */
package com.selvodor.carpin.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the place setting as stored after the update.
 */
public class PlaceSettingUpdateResponse {

    @Expose
    @SerializedName("data")
    private Data data;
    /**
     * Stays null when absent, and no getter exposes it.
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
        @SerializedName("circlePlaceSetting")
        private CirclePlaceSetting circlePlaceSetting;

        public CirclePlaceSetting getCirclePlaceSetting() {
            return circlePlaceSetting;
        }

    }

    public class CirclePlaceSetting {

        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * Boxed Booleans, so the JSON values must be true or false (not 1 or 0). Unboxing a
         * null throws NullPointerException.
         */
        @Expose
        @SerializedName("notifyOnArrival")
        private Boolean notifyOnArrival;
        @Expose
        @SerializedName("notifyOnLeave")
        private Boolean notifyOnLeave;

        public Integer getId() {
            return id;
        }

        public Boolean getNotifyOnArrival() {
            return notifyOnArrival;
        }

        public Boolean getNotifyOnLeave() {
            return notifyOnLeave;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

}
