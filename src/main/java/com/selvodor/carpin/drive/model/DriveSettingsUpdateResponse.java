package com.selvodor.carpin.drive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the setting as stored after the update, in the shape of one of DriveSettingsResponse's
 * settings.
 */
public class DriveSettingsUpdateResponse {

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
        @SerializedName("setting")
        private DriveSettingsResponse.Setting setting;

        public DriveSettingsResponse.Setting getSetting() {
            return setting;
        }

    }

}
