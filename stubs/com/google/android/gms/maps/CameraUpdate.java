// Stand-in for Play services' com.google.android.gms.maps.CameraUpdate (Play services is not served
// by any registry reached here): the camera position a map moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
