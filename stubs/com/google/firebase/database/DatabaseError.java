// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database has no rules
// and no network, so it reports no errors; the type exists for the callbacks that may carry one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
