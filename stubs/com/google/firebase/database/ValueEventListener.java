// Stand-in for Firebase's com.google.firebase.database.ValueEventListener (Firebase's Android SDK is
// not served by any registry reached here): hears the data at a location or query, on the main looper.
package com.google.firebase.database;

import android.support.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
