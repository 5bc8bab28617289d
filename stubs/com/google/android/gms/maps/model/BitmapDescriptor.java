// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play services is
// not served by any registry reached here): a marker icon; the map shows markers as text, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
