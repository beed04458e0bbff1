// Stand-in for Firebase Realtime Database's Query: listens at one location of the in-memory tree.
// Children always come in key order, which is the order orderByKey() asks for.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Reports every present child as added, then each later add, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(getRef(), listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    /** Reports the location's current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(getRef(), listener);
    }

    public Query orderByKey() {
        return new Query(database, path);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
