package com.selvodor.carpin.account.model;

/**
 * Body of the signup call. A device sign-up sets only onesignalId, an email sign-in only email and
 * password; Gson leaves the null fields out of the JSON.
 */
public class AuthenticationUser {
    private String email;
    private String password;
    private String onesignalId;

    public AuthenticationUser(String onesignalId) {
        this.onesignalId = onesignalId;
    }

    public AuthenticationUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getOnesignalId() {
        return onesignalId;
    }

    public String getPassword() {
        return password;
    }
}
