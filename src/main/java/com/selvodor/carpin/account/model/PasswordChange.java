package com.selvodor.carpin.account.model;

/**
 * Argument order is new password, confirmation, then old password.
 */
public class PasswordChange {
    private String newPassword;
    private String confirmNewPassword;
    private String oldPassword;

    public PasswordChange(String newPassword, String confirmNewPassword, String oldPassword) {
        this.newPassword = newPassword;
        this.confirmNewPassword = confirmNewPassword;
        this.oldPassword = oldPassword;
    }

}
