/*
 * Gson model of a user lookup reply. A "data" wrapper holds one "user", next to an "errors" list.
 * The user's name and premiumExpire stay as plain Objects, so any JSON value type maps to a
 * generic Java value. The boxed premiumStatus is null when the field is absent. @Expose matters
 * only for a Gson instance built to exclude fields without it.
 */
package com.selvodor.carpin.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserIdDetailResponse {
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
     * Non-static inner classes, so each instance is tied to an enclosing UserIdDetailResponse.
     */
    public class Data {

        @Expose
        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

    }

    public class User {

        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private Object name;
        @Expose
        @SerializedName("premiumExpire")
        private Object premiumExpire;
        /**
         * Boxed Boolean: null when the field is missing, so unboxing it directly can throw.
         */
        @Expose
        @SerializedName("premiumStatus")
        private Boolean premiumStatus;

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public Object getName() {
            return name;
        }

        public Object getPremiumExpire() {
            return premiumExpire;
        }

        public Boolean getPremiumStatus() {
            return premiumStatus;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(Object name) {
            this.name = name;
        }

        public void setPremiumExpire(Object premiumExpire) {
            this.premiumExpire = premiumExpire;
        }

        public void setPremiumStatus(Boolean premiumStatus) {
            this.premiumStatus = premiumStatus;
        }

    }
}
