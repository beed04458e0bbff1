/*
 * Gson model of the password-reset reply: data holds a single password string, and errors is read
 * into an untyped list with no getter; a reply without data leaves getData null.
 */
package com.selvodor.carpin.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForgotPasswordResponse {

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
        @SerializedName("password")
        private String password;

        public String getPassword() {
            return password;
        }

    }

}
