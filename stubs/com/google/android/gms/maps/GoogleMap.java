// Stand-in for Play services' com.google.android.gms.maps.GoogleMap (Play services is not served by
// any registry reached here; there is no map renderer): keeps the camera and the markers it is
// given and tells its fragment to show them again after each change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final Runnable onChange;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        onChange.run();
    }

    // there is no renderer, so no my-location layer to draw
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // One line for the camera ("lat, lng zoom z"), then one per marker ("title (lat, lng)").
    String describe() {
        StringBuilder text = new StringBuilder()
                .append(camera.target.latitude).append(", ").append(camera.target.longitude)
                .append(" zoom ").append(camera.zoom);
        for (MarkerOptions marker : markers) {
            text.append('\n').append(marker.getTitle()).append(" (")
                    .append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude).append(')');
        }
        return text.toString();
    }
}
