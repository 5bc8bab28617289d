// Stand-in for Firebase's com.google.firebase.database.ChildEventListener (Firebase's Android SDK is
// not served by any registry reached here): hears children entering, changing in, moving in and
// leaving a location or query, on the main looper.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
