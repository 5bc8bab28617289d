/*
 * Shows a map with a marker, titled with the company name, for each place under Reviews whose
 * latitude and longitude are both nonzero, and moves the camera to the device's last known
 * location. The steps run in order: onCreate connects a location client, onConnected asks the map
 * fragment for its map, and onMapReady reads the location from the now connected client and loads
 * the places once. If the location permission is missing, it is requested and the camera keeps its
 * default position, but the markers still load.
 */
package com.welmebex.reviews;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

//near me: a marker for every rated place that has a location, the camera on the device
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks {

    private static final int DEFAULT_ZOOM = 15;
    /**
     * Request code sent with the location permission request, so its answer can be told apart.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.maps_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Near Me");
        }

        // The map is asked for once the location service is connected, as AddActivity does.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous, and onConnected runs once the client is ready.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // This can be null when the device has no recent fix, and the camera then stays where
            // the map put it.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM));
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        // This is a single read, so the markers reflect Reviews as it was at this moment. Places
        // added later get no marker while this screen is open.
        FirebaseDatabase.getInstance().getReference().child("Reviews").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    // A place stored without latitude and longitude keys maps with both at 0.0, so
                    // it is skipped. Since both must be nonzero, a place at latitude 0 and
                    // longitude 36.8 is skipped as well.
                    HomeClass place = snap.getValue(HomeClass.class);
                    // as in DetailActivity, 0,0 means the rating was saved without a location
                    if (place.getLatitude() != 0 && place.getLongitude() != 0) {
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(place.getLatitude(), place.getLongitude()))
                                .title(place.getCompany_name()));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
