// Stand-in for Firebase's com.google.firebase.auth.AuthResult (Firebase's Android SDK is not served
// by any registry reached here): the result of a successful sign-in or registration.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
