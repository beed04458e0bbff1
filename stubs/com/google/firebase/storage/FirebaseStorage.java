// Stand-in for Firebase Storage (FirebaseStorage): objects are files kept in the app's cache
// directory (firebase-storage/<path>); a download URL is the file:// URI of the stored file.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final Application app;
    private final File bucket;

    private FirebaseStorage(Application app, File bucket) {
        this.app = app;
        this.bucket = bucket;
    }

    /** The bucket lives in the running application's cache directory. */
    public static synchronized FirebaseStorage getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            File cache = app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
            instance = new FirebaseStorage(app, new File(cache, "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
