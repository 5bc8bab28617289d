// Stand-in for Firebase's com.google.firebase.database.DatabaseReference (Firebase's Android SDK is
// not served by any registry reached here): a location in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, null, 0);
    }

    // Slash-separated segments; a key may not contain '.', '#', '$', '[' or ']'.
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid path '" + pathString
                        + "': keys must not contain '.', '#', '$', '[' or ']'");
            }
            p.add(segment);
        }
        return new DatabaseReference(p);
    }

    public String getKey() {
        return key();
    }

    // null removes the node. Values: String, Boolean, numbers (stored as Long or Double), Map.
    public Task<Void> setValue(Object value) {
        // Lists and other objects throw here; Firebase stores them as maps.
        return FirebaseDatabase.write(path, value);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void keepSynced(boolean keepSynced) {
        // everything is local already
    }
}
