// Stand-in for Firebase's com.google.firebase.storage.StorageReference (Firebase's Android SDK is
// not served by any registry reached here): a path in the local file storage of FirebaseStorage.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String joined = path.isEmpty() ? childPath : path + "/" + childPath;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    // Writes the bytes to the file of this path; the task completes on the main looper.
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(path, bytes);
    }
}
