/*
 * Holds one location summary: an image resource id, place name, since and last-update texts, a
 * charge percentage and a list of trip details, each with a getter and setter. @Keep stops code
 * shrinking from renaming or removing it, which matters because DenemeActivity fills it from JSON
 * with Gson by matching field names.
 */
package com.selvodor.carpin.userLocationDetail;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UserLocationDetail {

    private int resourceId;
    private String locationName;
    private String since;
    private String lastUpdate;
    private int chargePercentage;

    /**
     * Typed as Object, so Gson fills it with its generic maps, lists, strings and numbers rather
     * than a trip class.
     */
    private List<Object> userTripDetails;

    /**
     * Stores the list reference it is given without copying it.
     */
    public UserLocationDetail(int resourceId, String locationName, String since, String lastUpdate, int chargePercentage, List<Object> userTripDetails) {
        this.resourceId = resourceId;
        this.locationName = locationName;
        this.since = since;
        this.lastUpdate = lastUpdate;
        this.chargePercentage = chargePercentage;
        this.userTripDetails = userTripDetails;
    }

    public int getChargePercentage() {
        return chargePercentage;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getSince() {
        return since;
    }

    public List<Object> getUserTripDetails() {
        return userTripDetails;
    }


    public void setChargePercentage(int chargePercentage) {
        this.chargePercentage = chargePercentage;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public void setUserTripDetails(List<Object> userTripDetails) {
        this.userTripDetails = userTripDetails;
    }
}
