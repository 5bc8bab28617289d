// Stand-in for Firebase's com.google.firebase.database.DatabaseError (Firebase's Android SDK is not
// served by any registry reached here): the in-memory database never cancels a listener, so none is
// ever delivered; it exists for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
