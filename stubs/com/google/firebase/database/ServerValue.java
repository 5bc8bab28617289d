// Stand-in for Firebase's com.google.firebase.database.ServerValue (Firebase's Android SDK is not
// served by any registry reached here): TIMESTAMP is stored as the write's System.currentTimeMillis().
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
