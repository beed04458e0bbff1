package com.selvodor.carpin.account.model;

/**
 * PATCH body. Fields left null are not sent, so set only the ones to change.
 */
public class UserUpdate {
    private String name;
    private String email;
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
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

    public void setName(String name) {
        this.name = name;
    }
}
