// Stand-in for Firebase's com.google.firebase.auth.FirebaseUser (Firebase's Android SDK is not
// served by any registry reached here): an account of the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
