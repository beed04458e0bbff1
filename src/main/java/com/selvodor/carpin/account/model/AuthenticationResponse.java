/*
 * Gson model of the authentication reply: data carries the session token and the user, and
 * SignUpFragment copies both into PreferenceStore; errors is read into an untyped list that has no
 * getter.
 */
package com.selvodor.carpin.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthenticationResponse {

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

    /**
     * Null in a reply without data, which callers check before reading the token.
     */
    public class Data {

        /**
         * Session token, sent back in the "auth" header of later calls.
         */
        @Expose
        @SerializedName("token")
        private String token;
        /**
         * The signed-in user's profile, read for name, email, id and avatar.
         */
        @Expose
        @SerializedName("user")
        private User user;

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }

    }

    /**
     * Profile of the signed-in account; the setters let a caller change fields after Gson has
     * filled them.
     */
    public class User {

        @Expose
        @SerializedName("avatarUrl")
        private String avatarUrl;
        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
