// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (Play services is not
// served by any registry reached here): the error code of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
