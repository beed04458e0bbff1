package com.selvodor.carpin.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data holds the signed-in user, in the same shape as the sign-in reply's data (no token).
 */
public class OwnerUserResponse {

    @Expose
    @SerializedName("data")
    private AuthenticationResponse.Data data;
    @Expose
    @SerializedName("errors")
    private List<Object> errors = null;

    public AuthenticationResponse.Data getData() {
        return data;
    }

    public void setData(AuthenticationResponse.Data data) {
        this.data = data;
    }

}
