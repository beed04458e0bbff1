package com.selvodor.carpin.circle.model;

/**
 * The chosen user ids as one comma-separated String, the form the reply's peopleList comes back
 * in.
 */
public class SosUsers {
    private String peopleList;

    public SosUsers(String peopleList) {
        this.peopleList = peopleList;
    }

}
