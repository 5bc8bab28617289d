// Stand-in for Firebase's com.google.firebase.database.DatabaseException (Firebase's Android SDK is
// not served by any registry reached here): thrown for a bad path or a value that cannot be stored
// or mapped.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
