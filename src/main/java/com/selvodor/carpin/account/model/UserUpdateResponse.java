package com.selvodor.carpin.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No caller reads this reply's data, so it is typed Object and takes whatever JSON value the
 * server sends.
 */
public class UserUpdateResponse {

    @Expose
    @SerializedName("data")
    private Object data;
    @Expose
    @SerializedName("errors")
    private List<Object> errors = null;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
