// Stand-in for Firebase's com.google.firebase.storage.FirebaseStorage (Firebase's Android SDK is not
// served by any registry reached here): file storage kept in the app's files folder, under
// firebase-storage/<path>.
// Test hook: FirebaseStorage.reset() deletes the stored files.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public static void reset() {
        delete(folder());
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
