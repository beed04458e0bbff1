/*
 * Request body for a password reset, carrying only the account's email.
 */
package com.selvodor.carpin.account.model;

public class ForgotPassword {
    private String email;

    public ForgotPassword(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
