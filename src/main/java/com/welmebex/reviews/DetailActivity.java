/*
 * Shows one reviewed item whose fields arrive as Intent extras, and lists its reviews from the
 * Firebase node Reviews/<title>. The extras fill the header views, the image slots and the map
 * coordinates. The Add button forwards part of them to ReviewActivity, and tapping the main image
 * forwards the four image URLs to PhotoActivity. A child listener on the node skips the item's own
 * field keys and turns every other child into a Detail for DetailAdapter. The map is drawn in
 * onMapReady only when both coordinates are non-zero, and an auth listener sends the user to
 * StartActivity once signed out.
 */
package com.welmebex.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final int DEFAULT_ZOOM = 18;

    private ImageView post_image, post_image_two, post_image_three, post_image_four;
    private TextView post_title, post_cat, post_review, post_contact;
    private RatingBar post_rating;

    private String image, image_two, image_three, image_four;
    /**
     * average is what the rating bar shows; cumul is never displayed here and is only passed on to
     * ReviewActivity.
     */
    private float average, cumul;
    private String title, category;
    private int number;
    private String contact;
    private String postedBy;
    /**
     * The map code treats a coordinate of 0 as no location, and 0 is also what getDouble returns
     * when the extra is missing.
     */
    private  double latitude, longitude;

    private String mCurrentUserId;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference mRootRef;
    private ChildEventListener mReviewsListener;
    private Button post_add;

    //Location
    private SupportMapFragment mapFragment;
    private CameraPosition mCameraPosition;

    private static final String TAG = DetailActivity.class.getSimpleName();
    private GoogleMap mMap;

    //Recycler
    private DetailAdapter mAdapter;
    /**
     * The same list instance is handed to DetailAdapter, so every change to it must be followed by
     * a notify call on mAdapter.
     */
    private final List<Detail> detailList = new ArrayList<>();
    private RecyclerView mRecycler;
    private LinearLayoutManager mLinearLayout;
    private Switch simpleSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers the map to onMapReady later, which is where the marker and camera
        // are set from latitude and longitude.
        mapFragment.getMapAsync(this);

        //Map stays hidden until the switch is turned on
        mapFragment.getView().setVisibility(View.GONE);

        post_add = (Button)findViewById(R.id.add);

        // getExtras() must not be null. Missing int, float and double keys read as 0, and missing
        // string keys read as null.
        number = getIntent().getExtras().getInt("number");
        average = getIntent().getExtras().getFloat("average");
        image = getIntent().getExtras().getString("image_main");
        image_two = getIntent().getExtras().getString("image_two");
        category = getIntent().getExtras().getString("category");
        title = getIntent().getExtras().getString("title");

        cumul = getIntent().getExtras().getFloat("cumul");
        postedBy = getIntent().getExtras().getString("postedBy");
        image_four = getIntent().getExtras().getString("image_four");
        image_three = getIntent().getExtras().getString("image_three");
        contact = getIntent().getExtras().getString("contact");
        latitude = getIntent().getExtras().getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");


        // Forwards the header fields and counters, but not the third and fourth images, the
        // contact or the coordinates.
        post_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent detailIntent = new Intent(DetailActivity.this, ReviewActivity.class);
                detailIntent.putExtra("image_main", image);
                detailIntent.putExtra("image_two", image_two);
                detailIntent.putExtra("category", category);
                detailIntent.putExtra("average", average);
                detailIntent.putExtra("title", title);
                detailIntent.putExtra("number", number);
                detailIntent.putExtra("cumul", cumul);
                detailIntent.putExtra("postedBy",postedBy);

                startActivity(detailIntent);

            }
        });


        // The review count is shown as plain text, so it is converted to a string once here.
        String num = Integer.toString(number);

        // title must be present in the extras because it names the database path. keepSynced keeps
        // the local copy of this node up to date while the app runs.
        mRootRef = FirebaseDatabase.getInstance().getReference().child("Reviews")
                .child(title);
        mRootRef.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        // Firebase also calls this listener right after it is registered, so a user who is already
        // signed out is redirected as soon as the screen opens.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (firebaseAuth.getCurrentUser() == null) {

                    Intent startIntent = new Intent(DetailActivity.this, StartActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                }

            }
        };

        mAuth.addAuthStateListener(mAuthListener);

        FirebaseUser user = mAuth.getCurrentUser();
        // When no user is signed in, mCurrentUserId stays null.
        if (user != null) {
            // User is signed in
            mCurrentUserId = user.getUid();
        }

        post_title = (TextView)findViewById(R.id.post_title);
        post_rating = (RatingBar)findViewById(R.id.post_rating);
        post_cat = (TextView)findViewById(R.id.post_cat);
        post_image = (ImageView)findViewById(R.id.post_image);
        post_image_two = (ImageView)findViewById(R.id.post_image_two);
        post_image_three = (ImageView)findViewById(R.id.post_image_three) ;
        post_image_four = (ImageView)findViewById(R.id.post_image_four) ;
        post_review = (TextView)findViewById(R.id.post_reviews);
        post_contact = (TextView)findViewById(R.id.post_contact) ;
        simpleSwitch = findViewById(R.id.simpleSwitch);

        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.simpleSwitch:
                                // Both coordinates must be non-zero for the map to be shown. If
                                // exactly one of them is 0, a checked switch matches none of the
                                // branches below and the map's visibility stays as it was.
                                if(isChecked && latitude != 0 && longitude != 0) {

                                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                            .findFragmentById(R.id.map);
                                    mapFragment.getMapAsync(DetailActivity.this);

                                    mapFragment.getView().setVisibility(View.VISIBLE);
                                }

                                else if(isChecked && latitude == 0 && longitude == 0){

                                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                            .findFragmentById(R.id.map);
                                    mapFragment.getMapAsync(DetailActivity.this);

                                    mapFragment.getView().setVisibility(View.GONE);
                                    Toast.makeText(DetailActivity.this, "No Location Available",
                                            Toast.LENGTH_SHORT).show();

                                    // Unchecking the switch fires this listener again with
                                    // isChecked false, which goes to the last branch and hides the
                                    // map a second time.
                                    simpleSwitch.setChecked(false);

                                }
                                else if(!isChecked){

                                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                            .findFragmentById(R.id.map);
                                    mapFragment.getMapAsync(DetailActivity.this);

                                    mapFragment.getView().setVisibility(View.GONE);
                                }
                            break;

                        default:
                            break;
                }

            }
        });

        post_cat.setText(category);
        post_rating.setRating(average);
        // Indicator mode makes the bar display-only, so touches cannot change the shown average.
        post_rating.setIsIndicator(true);
        post_review.setText(num);
        post_title.setText(title);

        // A missing contact extra reads as null, and a fallback text is shown instead.
        if (contact == null){

            post_contact.setText("Contact not available");
        }

        else{
            post_contact.setText(contact);
        }


        // The image blocks overlap on purpose. When all four URLs are present, this block, the
        // next one and the four-image block all run, so post_image is loaded three times. Picasso
        // cancels the earlier request for the same target view, so the last load wins. Only these
        // blocks make the second to fourth views visible.
        if(image != null && image_two != null){

            Picasso.with(getApplicationContext()).load(image).resize(500,500).into(post_image);
            Picasso.with(getApplicationContext()).load(image_two).resize(500,500).into(post_image_two);

            post_image_two.setVisibility(View.VISIBLE);
        }

        if(image != null && image_two != null && image_three != null){

            Picasso.with(getApplicationContext()).load(image).resize(500,500).into(post_image);
            Picasso.with(getApplicationContext()).load(image_two).resize(500,500).into(post_image_two);
            Picasso.with(getApplicationContext()).load(image_three).resize(300,300).into(post_image_three);

            post_image_two.setVisibility(View.VISIBLE);
            post_image_three.setVisibility(View.VISIBLE);
        }

        if(image != null && image_two != null && image_three != null && image_four != null){

            Picasso.with(getApplicationContext()).load(image).resize(500,500).into(post_image);
            Picasso.with(getApplicationContext()).load(image_two).resize(500,500).into(post_image_two);
            Picasso.with(getApplicationContext()).load(image_three).resize(300,300).into(post_image_three);
            Picasso.with(getApplicationContext()).load(image_four).resize(300,300).into(post_image_four);



            post_image_two.setVisibility(View.VISIBLE);
            post_image_four.setVisibility(View.VISIBLE);
            post_image_three.setVisibility(View.VISIBLE);
        }

        // The single-URL cases below put whichever lone URL exists into post_image. Combinations
        // that none of the blocks list, such as only image_two and image_three, load nothing.
        if(image != null && image_two == null && image_three == null && image_four == null){

            Picasso.with(getApplicationContext()).load(image).resize(500,500).into(post_image);
        }

        if(image_two != null && image == null && image_three == null && image_four == null){

            Picasso.with(getApplicationContext()).load(image_two).resize(500,500).into(post_image);
        }

        if(image_three != null && image_two == null && image == null && image_four == null){

            Picasso.with(getApplicationContext()).load(image_three).resize(300,300).into(post_image);
        }

        // This case also holds image_two and image_three, which no earlier block loads, since the
        // blocks above all need image to be non-null; they are loaded here into their own views.
        if(image_four != null && image_two != null && image_three != null && image == null){

            Picasso.with(getApplicationContext()).load(image_four).resize(300,300).into(post_image);
            Picasso.with(getApplicationContext()).load(image_two).resize(500,500).into(post_image_two);
            Picasso.with(getApplicationContext()).load(image_three).resize(300,300).into(post_image_three);

            post_image_two.setVisibility(View.VISIBLE);
            post_image_three.setVisibility(View.VISIBLE);
        }

        // Passing a null path to Picasso starts no request and only sets the placeholder, which is
        // how the no-image state is shown.
        if(image == null && image_two == null && image_three == null && image_four == null){

            Picasso.with(getApplicationContext()).load(image).placeholder(R.drawable
                    .no_image_placeholder).resize(300,300).into(post_image);
        }

        // All four URLs are forwarded, including any that are null, so PhotoActivity receives the
        // same slots this screen read.
        post_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(DetailActivity.this, PhotoActivity.class);
                imageIntent.putExtra("image_main", image);
                imageIntent.putExtra("image_two", image_two);
                imageIntent.putExtra("image_three", image_three);
                imageIntent.putExtra("image_four", image_four);

                startActivity(imageIntent);

            }
        });

        // The adapter gets the application context rather than the activity.
        mAdapter = new DetailAdapter(detailList, getApplicationContext());
        mRecycler = (RecyclerView) findViewById(R.id.details_list);
        mLinearLayout = new LinearLayoutManager(this);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(mLinearLayout);
        mRecycler.setAdapter(mAdapter);

        // Firebase replays every existing child through onChildAdded when the listener is
        // attached, so the list must start empty to avoid duplicates.
        detailList.clear();

        // addChildEventListener returns the listener it was given. It is kept so that onDestroy
        // can detach it.
        mReviewsListener = mRootRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Log.d("DetailActivity", "onChildAdded: " + dataSnapshot);

                // Skip the item's own fields; the remaining children are reviews
                if (!dataSnapshot.getKey().equals("category")) {

                    if(!dataSnapshot.getKey().equals("company_name")) {

                        if(!dataSnapshot.getKey().equals("image_main")){

                            if(!dataSnapshot.getKey().equals("cumulative_ratings")){

                                if(!dataSnapshot.getKey().equals("number_ratings")) {

                                    if(!dataSnapshot.getKey().equals("posted_by")){

                                        if(!dataSnapshot.getKey().equals("image_two")){

                                            if(!dataSnapshot.getKey().equals("image_three")){

                                                if(!dataSnapshot.getKey().equals("image_four")){



                                                    if(!dataSnapshot.getKey().equals("contact")) {

                                                        if(!dataSnapshot.getKey().equals("longitude")) {

                                                            if(!dataSnapshot.getKey().equals("latitude")) {

                                                                if(!dataSnapshot.getKey().equals("average")){

                                                                    if(!dataSnapshot.getKey().equals("timestamp")) {

                                                                        // Each remaining child is mapped onto Detail by
                                                                        // field name, so the review's keys must match
                                                                        // Detail's properties. Reviews are appended in the
                                                                        // order Firebase delivers them.
                                                                        Detail from = dataSnapshot.getValue(Detail.class);
                                                                        Log.d("DetailActivity", "onChildAdded2: " + from);
                                                                        detailList.add(from);
                                                                        // notifyDataSetChanged redraws the whole list after
                                                                        // each added review, not just the new row.
                                                                        mAdapter.notifyDataSetChanged();


                                                                    }

                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }




            }

            // Changes, removals and moves are not handled, so the list only grows while the screen
            // is open and edits to reviews do not appear.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A failed or denied read leaves the list as it is and shows nothing to the user.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // For example, latitude 0 with longitude 10 goes to the else branch, and no marker is
        // placed.
        if(latitude != 0 && longitude != 0) {


            LatLng place = new LatLng(latitude, longitude);

            mMap.addMarker(new MarkerOptions().position(place).title(title)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            // moveCamera jumps straight to the point with no animation, using DEFAULT_ZOOM.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, DEFAULT_ZOOM));
        }

        else{
            // The fragment is looked up again by id before its view is hidden.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // With no location the map stays hidden.
            mapFragment.getView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are added in onCreate, so they are removed when the screen is destroyed.
        mAuth.removeAuthStateListener(mAuthListener);
        mRootRef.removeEventListener(mReviewsListener);
        mAdapter.removeLikeListeners();
    }
}
