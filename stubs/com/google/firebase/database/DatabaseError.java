// Stand-in for Firebase's com.google.firebase.database.DatabaseError (Firebase's Android SDK is not
// served by any registry reached here): the in-memory database never cancels a listener, so none is
// ever delivered; it exists for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
