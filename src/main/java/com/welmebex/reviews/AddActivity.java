/*
 * Collects a new rating for a named company, product or service and stores it in Firebase. The
 * form holds a name, comment, contact, category, stars, up to four pictures and, with the switch
 * on, the device's last location. onActivityResult fills four image slots in pick order with URIs
 * and compressed bitmaps, which submitTo later reads. check stops when Reviews/<name> already
 * exists and otherwise calls submitTo, whose branch, chosen by the filled slots and the switch,
 * uploads pictures to Storage before writing the review and opening MainActivity. The map loads
 * via onConnected or the switch, and onMapReady sets mLastKnownLocation through getDeviceLocation.
 */
package com.welmebex.reviews;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own map, Play services and switch listener. getMapAsync results land in onMapReady,
 * the client's connection events in onConnected, onConnectionSuspended and onConnectionFailed, and
 * switch changes in onCheckedChanged. All these paths share the fields below, so a change to one
 * field can affect map, permission and submit code at once.
 */
public class AddActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Request code for the image picker. onActivityResult reads the picked URIs only when a result
     * carries this code together with RESULT_OK, so a cancelled pick leaves the slots and bitmaps
     * as they were.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Used for the camera request made in onCreate and again in updateLocationUI.
     * onRequestPermissionsResult has no case for this code, so a camera answer only resets the
     * location flag and, when non-empty, triggers the shared map refresh at its end.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Camera, storage and location each have their own request code, so only a location result
     * enters the fine-location case in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE = 2;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that onCreate
     * registers with FirebaseAuth.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Each of these wraps an EditText. check and submitTo read the text through getEditText only
     * at submit time, so nothing is cached while the user types and the submitted values are
     * whatever the fields hold then.
     */
    private TextInputLayout name;
    private TextInputLayout comment;
    private TextInputLayout contact;
    /**
     * getRating returns a float. submitTo treats exactly 0.0 as no rating, and every write branch
     * also requires a non-zero value, so an unrated form is never stored.
     */
    private RatingBar ratings;
    /**
     * One dialog shared by check, submitTo and every upload callback. It is shown when a submit
     * starts and dismissed on a rejected name, an existing name, a failed name lookup, a
     * validation toast or a successful final write.
     */
    private ProgressDialog mProgress;
    private Button submit;
    /**
     * Root of Firebase Storage. Pictures go under one folder per slot (Images, ImagesTwo,
     * ImagesThree, ImagesFour), followed by the review name and the picked file's last path
     * segment.
     */
    private StorageReference mStorage;
    private ImageView review_pic,review_pic_two,review_pic_three,review_pic_four;
    /**
     * Slot one of the four picked-image URIs. A pick of n images fills the first n slots and
     * clears the rest, and submitTo chooses its branch by which slots are null, so these four
     * fields also act as the selector of the upload shape.
     */
    private Uri mImageUri = null;
    private Uri mImageUriTwo = null;
    private Uri mImageUriThree = null;
    private Uri mImageUriFour = null;
    /**
     * Its adapter comes from the Categories string array. The selected item's text is read in
     * submitTo and stored both on the review node and on the user's entry.
     */
    private Spinner category;
    /**
     * Taken once in onCreate from the user signed in at that moment. submitTo uses it as the key
     * for Users/<uid> when reading the profile and for the user's own entry under Reviews/<name>.
     */
    private String mCurrentUserId;
    /**
     * Looked up by id in onCheckedChanged on every switch change; onConnected uses a local
     * variable of the same name instead of this field.
     */
    private SupportMapFragment mapFragment;
    /**
     * Built in onCreate with the LocationServices API. getDeviceLocation passes it to
     * FusedLocationApi.getLastLocation, which reads from a connected client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * When on, the map view is shown and submitTo only writes through the location branches, which
     * also store latitude and longitude. When off, only the branches without location can match.
     */
    private Switch simpleSwitch;
    /**
     * Request code for fine location, asked for in updateLocationUI and getDeviceLocation. It is
     * the only code with its own case in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 3;
    /**
     * Cached location grant. It is set true whenever a permission check passes, reset to false at
     * the start of every permission result, and read by getDeviceLocation and updateLocationUI to
     * decide whether to read the location and enable the my-location layer.
     */
    private boolean mLocationPermissionGranted= false;
    private boolean mCameraPermissionGranted = false;
    /**
     * Null until onMapReady. updateLocationUI returns early while it is null, and
     * onSaveInstanceState only saves camera and location once it is set.
     */
    private GoogleMap mMap;
    /**
     * Filled only from the saved instance state. When present, getDeviceLocation moves the camera
     * here in preference to any device location, so a recreated screen returns to its earlier view
     * on every onMapReady.
     */
    private CameraPosition mCameraPosition;
    private static final String TAG = AddActivity.class.getSimpleName();
    /**
     * Restored from saved state, set by getDeviceLocation and cleared by updateLocationUI when
     * location is not granted. The location branches of submitTo need it non-null and read its
     * latitude and longitude when their final write runs.
     */
    private Location mLastKnownLocation;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; both sides must use the same strings
     * for camera and location to survive recreation.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * Zoom level passed to newLatLngZoom both for the device location and for the default
     * location.
     */
    private static final int DEFAULT_ZOOM = 18;
    /**
     * Set only in getImages when the storage check passes, and never cleared in this class. While
     * it is false, tapping a preview requests the permission instead of opening the picker.
     */
    private boolean mStoragePermissionGranted = false;
    /**
     * Number of URIs returned by the last successful pick. With the picker limited to one to four
     * selections, this value chooses one of the four size branches in onActivityResult.
     */
    private int arraysize;
    /**
     * Download URLs of the uploaded pictures. They are set in the upload success callbacks and
     * turned into strings for the image_main, image_two, image_three and image_four fields of the
     * final write.
     */
    private Uri downloadUrlThree, downloadUrlTwo, downloadUrl, downloadUrlFour;
    /**
     * Formatted once in onCreate, so every review written from one opening of this screen stores
     * that opening's date and time in its date field, while the timestamp field records the
     * server's time of the write.
     */
    private String todayDateTimeString;
    /**
     * Compressed bitmaps are filled in onActivityResult and read at upload time. When compression
     * throws, the pick is dropped, so a null or earlier bitmap is not uploaded.
     */
    private Bitmap compressedImageBitmap;
    /**
     * Compressed bitmaps for slots two to four, set by onActivityResult alongside the URIs.
     * submitTo only reads a slot's bitmap when that slot's URI is non-null.
     */
    private Bitmap compressedImageBitmapTwo;
    private Bitmap compressedImageBitmapThree;
    private Bitmap compressedImageBitmapFour;
    private File imageFile;
    /**
     * Holds the last success toast shown after a final write.
     */
    private Toast toast = null;

    // A default location (Nairobi) and default zoom to use when location permission is
    // not granted.
    private final LatLng mDefaultLocation = new LatLng(-1.289312, 36.816548);

    /**
     * Wires the screen in a fixed order: saved map state is read first, the layout is inflated
     * before any findViewById, listeners and Firebase references are set up, the Play services
     * client is built and connected, and the camera permission is checked last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve location and camera position from saved instance state.
        if (savedInstanceState != null) {
            // These keys are written by onSaveInstanceState only after the map was ready, so
            // either value can still be null here even when the bundle is non-null.
            mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        // Must come before the findViewById calls below, which look up views from this layout.
        setContentView(R.layout.activity_add);

        mToolbar = (Toolbar) findViewById(R.id.add_app_toolbar);
        // setSupportActionBar makes the toolbar act as the action bar; the title is only set when
        // getSupportActionBar returns one.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("New Ratings");

        }
        name = (TextInputLayout) findViewById(R.id.name);
        comment = (TextInputLayout) findViewById(R.id.comment);
        contact = (TextInputLayout) findViewById(R.id.contact);
        submit = (Button) findViewById(R.id.submit);
        ratings = (RatingBar) findViewById(R.id.ratingBar);
        category = (Spinner) findViewById(R.id.category);
        review_pic = (ImageView) findViewById(R.id.review_pic);
        review_pic_two = (ImageView) findViewById(R.id.review_pic_two);
        review_pic_three = (ImageView) findViewById(R.id.review_pic_three);
        review_pic_four = (ImageView) findViewById(R.id.review_pic_four);
        // The switch id is matched in onCheckedChanged, where this activity handles every change
        // as the listener.
        simpleSwitch = (Switch) findViewById(R.id.simpleSwitch) ;
        simpleSwitch.setOnCheckedChangeListener(this);

        // Created once and reused by check, submitTo and the upload callbacks, which change its
        // title and message before showing it.
        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user, mCurrentUserId stays null; the auth listener registered below
        // then sends the user to StartActivity.
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
        }


        // FirebaseAuth calls this when it is registered and on every sign-in state change; only a
        // null current user triggers navigation.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {

                    Intent loginIntent = new Intent(AddActivity.this, StartActivity.class);
                    // If StartActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes
                    // every activity above it, this one included, rather than stacking a new copy
                    // on top.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);

                }

            }
        };

        // Added here and removed in onDestroy.
        mAuth.addAuthStateListener(mAuthListener);

       // Root references for Storage and the Realtime Database; every path in check and submitTo
       // is built from these two with child().
       mStorage = FirebaseStorage.getInstance().getReference();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> catAdapter = ArrayAdapter.createFromResource(this,
                R.array.Categories, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        category.setAdapter(catAdapter);
        // Both callbacks are empty; submitTo reads the current selection with getSelectedItem
        // instead of tracking it here.
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }

        });

        // All four previews open the same picker with the same settings, so a tap on any of them
        // starts a fresh pick that replaces every slot in onActivityResult.
        review_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Config config = new Config();
                // With at least one and at most four selections, onActivityResult receives one to
                // four URIs, matching its four size branches; a higher limit would need more slots
                // there and in submitTo.
                config.setSelectionMin(1);
                config.setSelectionLimit(4);
                config.setToolbarTitleRes(R.string.toolbar_title);
                // getImages may ask for storage permission instead of launching the picker, so the
                // first tap can end without any picker showing.
                AddActivity.this.getImages(config);
            }

        });
        // Same picker and limits as the first preview; the tapped slot does not decide where
        // images go, because onActivityResult fills slots by pick order.
        review_pic_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config config = new Config();
                config.setSelectionMin(1);
                config.setSelectionLimit(4);
                config.setToolbarTitleRes(R.string.toolbar_title);
                AddActivity.this.getImages(config);

            }
        });
        // Like the other previews, this one starts a whole new pick rather than replacing only its
        // own slot.
        review_pic_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config config = new Config();
                config.setSelectionMin(1);
                config.setSelectionLimit(4);
                config.setToolbarTitleRes(R.string.toolbar_title);
                AddActivity.this.getImages(config);

            }
        });
        review_pic_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config config = new Config();
                config.setSelectionMin(1);
                config.setSelectionLimit(4);
                config.setToolbarTitleRes(R.string.toolbar_title);
                AddActivity.this.getImages(config);

            }
        });
        //get today date
        Date todayDate = new Date();
        // getDateTimeInstance uses the default style and the device's default locale, so the
        // stored date string's format depends on the device language.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // Runs once per creation of the activity; the string is reused by every submit until the
        // activity is recreated.
        todayDateTimeString = dateFormat.format(todayDate);

        // enableAutoManage ties the client to this activity's lifecycle, connecting on start and
        // disconnecting on stop, and reports errors it cannot resolve to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // A successful connection calls onConnected, which asks for the map, so the map and device
        // location load whether or not the switch is on.
        mGoogleApiClient.connect();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All submit work starts here: check verifies the name is new before submitTo
                // uploads or writes anything.
                check();

            }
        });
            // Asked at startup. A grant is stored in mCameraPermissionGranted, and a denied camera
            // permission is asked again whenever updateLocationUI gets past its map check.
            if (ActivityCompat.checkSelfPermission(AddActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mCameraPermissionGranted = true;

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(AddActivity.this, new String[]{
                                Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
                // PERMISSIONS_REQUEST_CAMERA is an
                // app-defined int constant. The callback method gets the
                // result of the request.

            }

    }

    /**
     * Pairs with the addAuthStateListener call in onCreate, so the listener is not left registered
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Opens the image picker when storage read permission is already granted; otherwise it only
     * requests the permission. The result handler does not reopen the picker, so the user taps a
     * preview again after granting.
     */
    private void getImages(Config config) {

        if (ActivityCompat.checkSelfPermission(AddActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mStoragePermissionGranted = true;
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(AddActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_STORAGE);
            // PERMISSIONS_REQUEST_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }

        // After a grant seen in an earlier call the flag stays true, so later taps go straight to
        // the picker.
        if(mStoragePermissionGranted) {
            // The picker takes its settings from this static setter, so it must be called before
            // the intent is started.
            ImagePickerActivity.setConfig(config);

            Intent intent = new Intent(AddActivity.this, ImagePickerActivity.class);
            // The result comes back to onActivityResult under INTENT_REQUEST_GET_IMAGES.
            startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
        }
    }




    /**
     * Turns a finished pick into slot state: the URIs are copied to the slots in list order, each
     * picture is compressed to a bitmap for later upload, and the previews are shown or hidden to
     * match the count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == Activity.RESULT_OK) {
            // The picker returns its selection as a parcelable list under the image_uris key; the
            // position of each entry decides which slot it fills.
            ArrayList<Uri> image_uris = intent.getParcelableArrayListExtra("image_uris");
            // Example: picking three photos gives 3, which fills slots one to three and leaves
            // slot four null after the clearing step below.
            arraysize = image_uris.size();

            Log.d("MainActivity", "onActivityResult: "+arraysize);
            // A new pick replaces the earlier one, so slots it does not fill are cleared and
            // submitTo sees only the images of this pick.
            mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
            // One image fills slot one only; slots two to four stay null from the clearing step
            // above, which leads submitTo to its one-picture branches.
            if (arraysize == 1) {

                mImageUri = image_uris.get(0);
                // Compressor works on a file, so the URI's path is turned into a File; each size
                // branch declares its own local variables of this name.
                File imageFile = new File(mImageUri.getPath()) ;
                try {
                    // Compressor throws IOException, or NullPointerException when the file does
                    // not decode; the catch then drops the pick and tells the user.
                    compressedImageBitmap = new Compressor(this).compressToBitmap(imageFile);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }


                // Only the first preview stays visible, and it shows the picture from its URI
                // rather than from the compressed bitmap.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.GONE);
                review_pic_two.setVisibility(View.GONE);
                review_pic.setImageURI(mImageUri);
            }

            else if (arraysize == 2) {
                // Two images show the first two previews and hide the other two; slots three and
                // four stay null.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.GONE);
                review_pic_two.setVisibility(View.VISIBLE);
                mImageUriTwo = image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                // Both files are built before compression starts, so they always come from the
                // same pick.
                File imageFile = new File(mImageUri.getPath()) ;
                File imageFileTwo = new File(mImageUriTwo.getPath()) ;

                try {
                    // The two compressions share one try block: if the second throws, the first
                    // bitmap has already been replaced, but the catch clears every slot, so
                    // submitTo reads neither bitmap.
                    compressedImageBitmap = new Compressor(this).compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this).compressToBitmap(imageFileTwo);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }

            }else if (arraysize == 3) {
                // Three images show previews one to three; slot four stays null, which selects the
                // three-picture branches of submitTo.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.VISIBLE);
                review_pic_two.setVisibility(View.VISIBLE);
                // Slots are assigned from the end of the list backwards here, but each slot still
                // takes the image at its own index, so the list order alone decides the slot.
                mImageUriThree = image_uris.get(2);
                review_pic_three.setImageURI(mImageUriThree);
                mImageUriTwo= image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                File imageFile = new File(mImageUri.getPath()) ;
                File imageFileTwo = new File(mImageUriTwo.getPath()) ;
                File imageFileThree = new File(mImageUriThree.getPath()) ;

                try {
                    // compressToBitmap returns the bitmap directly, so all compressions run one
                    // after another on this thread before onActivityResult returns.
                    compressedImageBitmap = new Compressor(this).compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this).compressToBitmap(imageFileTwo);
                    compressedImageBitmapThree = new Compressor(this).compressToBitmap(imageFileThree);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }

            }
            else if (arraysize == 4) {
                // Four images, the picker's limit, show all previews and fill every slot.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.VISIBLE);
                review_pic_three.setVisibility(View.VISIBLE);
                review_pic_two.setVisibility(View.VISIBLE);
                mImageUriThree = image_uris.get(2);
                review_pic_three.setImageURI(mImageUriThree);
                mImageUriTwo= image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                mImageUriFour = image_uris.get(3);
                review_pic_four.setImageURI(mImageUriFour);
                // File paths for all four slots, compressed in slot order inside one try block.
                File imageFile = new File(mImageUri.getPath()) ;
                File imageFileTwo = new File(mImageUriTwo.getPath()) ;
                File imageFileThree = new File(mImageUriThree.getPath()) ;
                File imageFileFour = new File(mImageUriFour.getPath()) ;

                try {
                    compressedImageBitmap = new Compressor(this).compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this).compressToBitmap(imageFileTwo);
                    compressedImageBitmapThree = new Compressor(this).compressToBitmap(imageFileThree);
                    compressedImageBitmapFour = new Compressor(this).compressToBitmap(imageFileFour);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }

            }
        }
    }



    /**
     * Only simpleSwitch is handled. Both states look up the map fragment and call getMapAsync, so
     * every toggle leads to onMapReady, which repeats the permission checks and moves the camera
     * again; the two states differ only in whether the map view is visible.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // R.id values are compile-time constants in an app module, which is what lets them serve
        // as case labels.
        switch (buttonView.getId()) {
            case R.id.simpleSwitch:
                if (isChecked) {
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                    // The map view is visible only while the switch is on; the fragment itself
                    // stays attached either way.
                    mapFragment.getView().setVisibility(View.VISIBLE);
                } else {
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);

                    // Hiding the view keeps the map instance, so mMap stays set after the switch
                    // is turned off.
                    mapFragment.getView().setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Saves the state of the map when the activity is paused/recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Before onMapReady there is no camera to read, so nothing is stored and onCreate later
        // restores neither key.
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Method to return whether a permission is defined within the AndroidManifest.xml file.
     *
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        // Looks up this package's requested permissions through PackageManager with
        // GET_PERMISSIONS and returns true only for an exact string match; a null or empty array,
        // an unknown package or no match all give false.
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermisisons = packageInfo.requestedPermissions;
            // requestedPermissions can be null when nothing is declared, so the null check must
            // come before the loop.
            if (declaredPermisisons != null && declaredPermisisons.length > 0) {
                for (String p : declaredPermisisons) {
                    // This will catch implicit permissions that come from a library dependency,
                    // even if it wasn't specifically declared in your own Android Manifest!
                    if (p.equals(permissionName)) {
                        // Returns at the first match, so a permission listed more than once is
                        // still just true.
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached on no match and also after NameNotFoundException, which is caught and ignored.
        return false;
    }

    /**
     * Runs once the Play services client connects. It asks for the map even while the switch is
     * off, so mMap and the location can be ready before the user ever shows the map.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // A local lookup by id; the mapFragment field is only set in onCheckedChanged.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady follows, which stores the map and may request location and camera permission.
        mapFragment.getMapAsync(this);
    }

    /**
     * Called through enableAutoManage when a connection error cannot be resolved; it only logs the
     * error code and changes no state.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established. Display an error message, or handle
        // the failure silently
        Log.d(TAG, "Play services connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs the suspension; nothing on the screen is disabled here.
        Log.d(TAG, "Play services connection suspended");
    }
    /**
     * Runs each time a getMapAsync call completes, whether from onConnected or from any switch
     * toggle. It stores the map, refreshes the my-location layer and permission state, and then
     * moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before the calls below, because updateLocationUI returns early while mMap is
        // null.
        mMap = map;


        // Prompt the user for permission.
        updateLocationUI();




        // Get the current location of the device and set the position of the map.
        getDeviceLocation();
    }



    /**
     * Reads the last known device location when permitted and moves the camera. Priority runs from
     * a saved camera position, to the device location at DEFAULT_ZOOM, to the default location
     * with the my-location button hidden.
     */
    private void getDeviceLocation() {

        // prompt the user for permission.

        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Once true the flag is not reset here; only onRequestPermissionsResult clears it.
            mLocationPermissionGranted=true;
        } else {
            // The answer arrives in onRequestPermissionsResult; until then this call continues
            // with whatever the flag already holds.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        // With the flag false, mLastKnownLocation keeps its earlier value, which may be one
        // restored from saved state.
        if(mLocationPermissionGranted){
            // getLastLocation can return null when the device has no recent fix; the camera then
            // falls back to the default location below unless a saved camera exists.
            mLastKnownLocation= LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
        }

        // Set the map's camera position to the current location of the device.
        if (mCameraPosition != null) {
            // A restored camera wins even when a fresh location exists, so after recreation the
            // view returns to where the user left it.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (mLastKnownLocation != null) {
            // Example: a fix at latitude 1.5 and longitude 2.5 centres the map on that point at
            // zoom 18.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mLastKnownLocation.getLatitude(),
                    mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
        } else {
            // Reached with no saved camera and no location, such as when permission is missing or
            // the fused provider has no fix.
            Log.d(TAG, "Current location is null. Using defaults.");
            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
            // The my-location button is hidden because there is no location to return to;
            // updateLocationUI turns it on again once permission is granted.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }



    /**
     * Receives every permission answer, whatever the request code. The location flag is recomputed
     * from the location case only, and any non-empty answer then refreshes the map UI, which
     * checks location and camera permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reset for every request code, so a camera or storage answer also clears it;
        // updateLocationUI below sets it again if location is in fact granted, but only once the
        // map is ready.
        mLocationPermissionGranted = false;
        // The switch has a single case, so any other request code passes straight through to the
        // refresh below with the flag still false.
        switch (requestCode) {
            // An empty grantResults array means the request was cancelled and leaves the flag
            // false.
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:  {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Example: the user allows fine location, so grantResults[0] is
                    // PERMISSION_GRANTED and the flag is true before updateLocationUI enables the
                    // layer.
                    mLocationPermissionGranted = true;
                }
            }
        }
        // Refreshes the map UI (a no-op before the map is ready), but not after a cancelled
        // request: that arrives at once when another request is still pending, and
        // updateLocationUI would ask again, be cancelled again, and so on without end.
        if (grantResults.length > 0) {
            updateLocationUI();
        }
    }


    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // Settings live on the map object, so before onMapReady nothing is changed and no
        // permission is asked.
        if (mMap == null) {
            return;
        }
        // prompt the user for permission.

        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The flag is taken from the real permission state each time, which restores it after
            // the reset done in onRequestPermissionsResult.
            mLocationPermissionGranted=true;
        } else {
            // The answer comes back to onRequestPermissionsResult, which calls this method again
            // when the result is non-empty.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        // setMyLocationEnabled needs location permission, so the layer is only enabled when the
        // flag says it is granted.
        if (mLocationPermissionGranted) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            // Layer and button are turned off together, so no button points at a disabled layer.
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Dropping the location means that, with the switch on, submitTo shows its
            // turn-on-location toast and no location branch matches.
            mLastKnownLocation = null;
        }
        // The camera permission is checked again here. Its result has its own request code, so it
        // does not enter the location case.
        if (ActivityCompat.checkSelfPermission(AddActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraPermissionGranted = true;
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(AddActivity.this, new String[]{
                            Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
            // PERMISSIONS_REQUEST_CAMERA is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

//check if company already exists

    private void check() {
        // The name becomes a database key under Reviews, so it is used as typed, without trimming;
        // submitTo reads the same field again.
        final String mName = name.getEditText().getText().toString();


        mProgress.setTitle("Submit Review");
        mProgress.setMessage("Uploading...");
        // The dialog stays up across the lookup below and is reused by submitTo.
        mProgress.show();
        // Realtime Database keys cannot contain '.', '#', '$', '[' or ']', and child() with such a
        // name fails; child() takes '/' as a path separator. The non-short-circuit | still
        // evaluates every contains call, which gives the same result.
        if (mName.contains(".")|mName.contains("#")|mName.contains("$")|mName.contains("[")|(mName.contains("]"))|mName.contains("/")){

            // Example: A.B Stores contains a dot and is rejected here before any database call,
            // while AB Stores goes on to the lookup.
            Toast.makeText(this, "Company/product/ service name must not contain '.', '#', '$', '[', ']' or '/' ", Toast.LENGTH_LONG).show();
            // Dismissed here because no lookup runs that would dismiss it later.
            mProgress.dismiss();
        }
        else {
         // Reads Reviews/<name> once; a single-value listener removes itself after its one answer.
         mDatabase.child("Reviews").child(mName).addListenerForSingleValueEvent(new ValueEventListener() {
             @Override
             public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                 // exists() is true when any data is stored at that key, so a name with an earlier
                 // rating is sent to search instead of being written over.
                 if (dataSnapshot.exists()){
                     mProgress.dismiss();
                     Intent intent = new Intent(AddActivity.this,
                             SearchActivity.class);
                             intent.putExtra("category",mName );
                             // SearchActivity receives the name under the category extra key.
                             startActivity(intent);
                             Toast.makeText(AddActivity.this," Rating For "+mName+" Already Exists, Kindly Review It", Toast.LENGTH_LONG).show();
                 }else {
                     // Only a free name reaches submitTo, which reads the form again and does the
                     // uploads and writes.
                     submitTo();

                 }
             }

             @Override
             public void onCancelled(@NonNull DatabaseError databaseError) {
                 // A failed or denied read stops the submit; nothing is uploaded or written.
                 mProgress.dismiss();
                 Toast.makeText(AddActivity.this, "Could not check the name, please try again", Toast.LENGTH_LONG).show();
             }
         });
        }
    }






    /**
     * Validates the form with toasts, then attaches a listener to the database root. Its first
     * answer picks one branch below from the filled image slots, the switch and the location,
     * uploads that branch's pictures and writes the review.
     */
    private void submitTo() {

        mProgress.setTitle("Submit Rating");
        mProgress.setMessage("Submitting...");
        // check already showed the dialog; this only changes its title and message for the upload
        // stage.
        mProgress.show();

        // The name is read again from the field rather than passed in from check.
        final String mName = name.getEditText().getText().toString();
        final String mComment = comment.getEditText().getText().toString();
        final String mContact = contact.getEditText().getText().toString();
        // getSelectedItem returns the adapter's current entry; its text is what gets stored as the
        // category.
        final String mCategory = category.getSelectedItem().toString();
        // The rating is stored as the float the bar returns, so half steps such as 3.5 are kept.
        final float mRating = ratings.getRating();

        // Each of these checks is repeated inside every branch condition below, so a form that
        // fails one of them matches no branch and nothing is written.
        if (TextUtils.isEmpty(mName)) {
            Toast.makeText(this, "Please enter a company name, service or product", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();


        }
        // An empty comment fails TextUtils.isEmpty; a comment made only of spaces is not empty and
        // passes.
        if (TextUtils.isEmpty(mComment)) {
            Toast.makeText(this, "Review field cannot be blank", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();

        }

        // 0.0 is the rating with no stars set; every branch also requires a non-zero rating.
        if (mRating == 0.0f) {
            Toast.makeText(this, "Rating cannot be blank", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
        }

        // Every location branch needs a non-null location and every other branch needs the switch
        // off, so this case writes nothing after its toast.
        if (simpleSwitch.isChecked() && (mLastKnownLocation == null)) {
            Toast.makeText(this, "To add location, please turn on location in settings", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
        }




        // addValueEventListener stays attached to the database root, so onDataChange runs with the
        // whole tree now and again after each later change, including this submit's own writes.
        mDatabase.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Guards every later call of the listener: once the writes below create
                // Reviews/<name>, this test is false and no branch runs again.
                if (!dataSnapshot.child("Reviews").hasChild(mName)) {

                    // newPost holds the rating's shared fields; newPost2 is the submitting user's
                    // entry nested inside it at Reviews/<name>/<uid>, so one subtree holds both.
                    final DatabaseReference newPost = mDatabase.child("Reviews").child(mName);
                    final DatabaseReference newPost2 = mDatabase.child("Reviews").child(mName).child(mCurrentUserId);

                    // First branch: no pictures and the switch off, so Storage is skipped and the
                    // write follows straight after the profile read.
                    if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree == null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Reads the user's profile for email and name once, so a later change to
                        // the profile does not run these writes again.
                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // The name is new, so this is the first rating: cumulative_ratings
                                // and average both equal the submitted rating and number_ratings
                                // is 1; for 4.5, 0 + 4.5 = 4.5 and 4.5 / 1 = 4.5.
                                float cumul = 0F;
                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                newPost.child("number_ratings").setValue(1);
                                newPost.child("average").setValue((cumul + mRating) / 1);
                                // posted_by is written only by the two branches without pictures;
                                // the picture branches leave it out.
                                newPost.child("posted_by").setValue(mCurrentUserId);
                                // name on the user's entry repeats company_name on the rating
                                // node.
                                newPost2.child("name").setValue(mName);
                                newPost.child("category").setValue(mCategory);
                                newPost.child("contact").setValue(mContact);
                                newPost.child("company_name").setValue(mName);
                                newPost2.child("comment").setValue(mComment);
                                newPost2.child("rating").setValue(mRating);
                                //get user rating date
                                newPost2.child("date").setValue(todayDateTimeString);
                                // The category is stored twice, once on the rating node and once
                                // on the user's entry.
                                newPost2.child("category").setValue(mCategory);
                                //time
                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);

                                //get user id
                                newPost2.child("uid").setValue(mCurrentUserId);


                                // getValue returns null when the profile has no email, and
                                // setValue(null) leaves the field absent.
                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                // get user name
                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Success is judged by this username write alone; the
                                        // earlier setValue calls are not awaited one by one.
                                        if (task.isSuccessful()) {
                                            mProgress.dismiss();
                                            // Register success toast below
                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                            toast.show();
                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                            startActivity(addIntent);

                                        }
                                    }
                                });

                            }

                            // A cancelled profile read ends the branch without writing anything.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUri != null && mImageUriTwo == null && mImageUriThree == null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Branch for slot one alone, switch off. Example: name Corner Shop and a
                        // picture at /sdcard/pic.jpg give the Storage object Images/Corner
                        // Shop/pic.jpg.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Writes the compressed bitmap as JPEG at quality 80 out of 100 into
                        // memory; these bytes, not the original file, are uploaded.
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        // putBytes starts the upload at once and returns its task.
                        UploadTask uploadTask = filepath.putBytes(data);
                        // Only success is observed; a failed upload ends the branch before any
                        // database write.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // The download URL of the finished upload is kept in a field and
                                // written as image_main below.
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                // The profile is read only after the upload, so the rating and its
                                // picture URL are written together in one callback.
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        newPost.child("company_name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //time
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);

                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);


                                        // A picture in slot one is stored under image_main.
                                        newPost.child("image_main").setValue(downloadUrl.toString());

                                        newPost2.child("category").setValue(mCategory);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri == null && mImageUriThree == null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Branch for slot two alone, switch off; it uploads to the ImagesTwo
                        // folder and writes only image_two.
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        // Uses the bitmap compressed for slot two by onActivityResult.
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();
                        UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                // Kept in downloadUrlTwo and written below as image_two.
                                downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost.child("company_name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost2.child("name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost.child("contact").setValue(mContact);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //time
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);


                                        // A picture in slot two is stored under image_two.
                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                        newPost2.child("category").setValue(mCategory);

                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree == null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Branch for slots one and two, switch off: both pictures are compressed
                        // and both uploads start before any listener is added.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Each bitmap gets its own stream, so the two byte arrays stay separate.
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        // Both uploads run side by side from here; the listeners below only wait
                        // for them.
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        // Listeners are chained: the second is added inside the first's success,
                        // so the database write runs only after both uploads succeed, in whatever
                        // order they finish.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                // A success listener added to a task that has already succeeded is
                                // still called, so a second upload finishing first is not missed.
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        // Reached only with both URLs set, because it runs inside
                                        // both success callbacks.
                                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                float cumul = 0F;
                                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                newPost.child("number_ratings").setValue(1);
                                                newPost.child("average").setValue((cumul + mRating) / 1);
                                                newPost.child("company_name").setValue(mName);
                                                newPost.child("category").setValue(mCategory);
                                                newPost2.child("name").setValue(mName);
                                                newPost2.child("comment").setValue(mComment);
                                                newPost.child("contact").setValue(mContact);
                                                newPost2.child("rating").setValue(mRating);

                                                newPost2.child("uid").setValue(mCurrentUserId);
                                                //get user rating date
                                                newPost2.child("date").setValue(todayDateTimeString);

                                                // Two pictures fill image_main and image_two;
                                                // image_three and image_four stay unset.
                                                newPost.child("image_main").setValue(downloadUrl.toString());
                                                newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                newPost2.child("category").setValue(mCategory);
                                                // ServerValue.TIMESTAMP is a placeholder that the
                                                // database server replaces with its own time in
                                                // milliseconds since the epoch.
                                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                // get user name
                                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mProgress.dismiss();
                                                            // Register success toast below
                                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                            toast.show();
                                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                            startActivity(addIntent);

                                                        }
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree != null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Branch for slots one to three, switch off; each slot goes to its own
                        // Storage folder.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();

                        // All three uploads start here, slot three before slot two, which does not
                        // matter because the listeners below wait on each task in slot order.
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        // Three-level chain: slot one's success adds slot two's listener, which
                        // adds slot three's; the write happens only after all three have
                        // succeeded.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                                // Last URL of the chain; the profile read below
                                                // comes only after it.
                                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        float cumul = 0F;
                                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                        newPost.child("number_ratings").setValue(1);
                                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                                        newPost.child("company_name").setValue(mName);
                                                        newPost.child("category").setValue(mCategory);
                                                        newPost2.child("name").setValue(mName);
                                                        newPost2.child("comment").setValue(mComment);
                                                        newPost.child("contact").setValue(mContact);
                                                        newPost2.child("rating").setValue(mRating);

                                                        newPost2.child("uid").setValue(mCurrentUserId);
                                                        newPost2.child("date").setValue(todayDateTimeString);
                                                        newPost.child("image_main").setValue(downloadUrl.toString());
                                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                        // Three pictures fill image_main, image_two and
                                                        // image_three; image_four stays unset.
                                                        newPost.child("image_three").setValue(downloadUrlThree.toString());
                                                        newPost2.child("category").setValue(mCategory);
                                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                        // get user name
                                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    mProgress.dismiss();
                                                                    // Register success toast below
                                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                    toast.show();
                                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                    startActivity(addIntent);


                                                                }
                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                            }
                        });


                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree != null && mImageUriFour == null && !simpleSwitch.isChecked()) {

                        // Branch for slot three alone, switch off; it writes image_three and no
                        // other picture field.
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();
                        // A single upload; its success leads straight to the profile read.
                        UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                // Kept in downloadUrlThree and written below as image_three.
                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        newPost.child("company_name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        newPost2.child("date").setValue(todayDateTimeString);
                                        newPost.child("image_three").setValue(downloadUrlThree.toString());
                                        newPost2.child("category").setValue(mCategory);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree == null && mImageUriFour != null && !simpleSwitch.isChecked()) {

                        // Branch for slot four alone, switch off; it uploads to ImagesFour and
                        // writes only image_four.
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                // Kept in downloadUrlFour and written below as image_four.
                                downloadUrlFour = taskSnapshotFour.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        newPost.child("company_name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //time
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);

                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);


                                        // A picture in slot four is stored under image_four.
                                        newPost.child("image_four").setValue(downloadUrlFour.toString());

                                        newPost2.child("category").setValue(mCategory);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree == null && mImageUriFour != null && !simpleSwitch.isChecked()) {

                        // Branch for slots one, two and four with slot three empty, switch off;
                        // three uploads are chained in slot order one, two, four.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        // Upload four starts first here, but the chain below still waits on one,
                        // then two, then four.
                        final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        // Innermost upload listener; reaching it means all three
                                        // uploads have succeeded.
                                        uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                                downloadUrlFour = taskSnapshotFour.getDownloadUrl();

                                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        float cumul = 0F;
                                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                        newPost.child("number_ratings").setValue(1);
                                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                                        newPost.child("company_name").setValue(mName);
                                                        newPost.child("category").setValue(mCategory);
                                                        newPost2.child("name").setValue(mName);
                                                        newPost2.child("comment").setValue(mComment);
                                                        newPost.child("contact").setValue(mContact);
                                                        newPost2.child("rating").setValue(mRating);

                                                        newPost2.child("uid").setValue(mCurrentUserId);

                                                        //get user rating date
                                                        newPost2.child("date").setValue(todayDateTimeString);


                                                        newPost.child("image_main").setValue(downloadUrl.toString());
                                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                        // image_three is not written in this branch because
                                                        // slot three is empty.
                                                        newPost.child("image_four").setValue(downloadUrlFour.toString());
                                                        newPost2.child("category").setValue(mCategory);
                                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                        // get user name
                                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    mProgress.dismiss();
                                                                    // Register success toast below
                                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                    toast.show();
                                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                    startActivity(addIntent);

                                                                }
                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree != null && mImageUriFour != null && !simpleSwitch.isChecked()) {

                        // Branch for all four slots, switch off: four compressions, four uploads,
                        // a four-level success chain, then one write that stores all four URLs.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        // The four uploads start in the order four, one, three, two; the success
                        // chain below checks them in slot order.
                        final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                                // Added only after uploads one to three have
                                                // succeeded; its own success starts the profile
                                                // read.
                                                uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                                        downloadUrlFour = taskSnapshotFour.getDownloadUrl();

                                                        // Runs once per branch, after all four download URLs
                                                        // are set.
                                                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                float cumul = 0F;
                                                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                                newPost.child("number_ratings").setValue(1);
                                                                newPost.child("average").setValue((cumul + mRating) / 1);
                                                                newPost.child("company_name").setValue(mName);
                                                                newPost.child("category").setValue(mCategory);
                                                                newPost2.child("name").setValue(mName);
                                                                newPost2.child("comment").setValue(mComment);
                                                                newPost.child("contact").setValue(mContact);
                                                                newPost2.child("rating").setValue(mRating);

                                                                newPost2.child("uid").setValue(mCurrentUserId);

                                                                //get user rating date
                                                                newPost2.child("date").setValue(todayDateTimeString);
                                                                newPost.child("image_main").setValue(downloadUrl.toString());
                                                                newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                                newPost.child("image_three").setValue(downloadUrlThree.toString());
                                                                // All four picture fields are written, one per slot.
                                                                newPost.child("image_four").setValue(downloadUrlFour.toString());
                                                                newPost2.child("category").setValue(mCategory);
                                                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                                // get user name
                                                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            mProgress.dismiss();
                                                                            // Register success toast below
                                                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                            toast.show();
                                                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                            startActivity(addIntent);

                                                                        }
                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });

                            }
                        });
                    }/*location*/ else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree == null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // First location branch: switch on, a known location and no pictures, so
                        // the write follows straight after the profile read, with coordinates
                        // added.
                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                float cumul = 0F;
                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                newPost.child("number_ratings").setValue(1);
                                newPost.child("average").setValue((cumul + mRating) / 1);
                                // Only this branch and the first branch write posted_by.
                                newPost.child("posted_by").setValue(mCurrentUserId);
                                newPost2.child("name").setValue(mName);
                                newPost.child("category").setValue(mCategory);
                                newPost.child("contact").setValue(mContact);
                                // The coordinates come from mLastKnownLocation when this callback
                                // runs, not when submit was pressed, so a location refreshed by
                                // onMapReady in between is the one stored.
                                newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                newPost.child("company_name").setValue(mName);
                                newPost2.child("comment").setValue(mComment);
                                newPost2.child("rating").setValue(mRating);
                                //get user rating date
                                newPost2.child("date").setValue(todayDateTimeString);
                                newPost2.child("category").setValue(mCategory);
                                //get user id

                                newPost2.child("uid").setValue(mCurrentUserId);
                                //time
                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                // get user name
                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            mProgress.dismiss();
                                            // Register success toast below
                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                            toast.show();
                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                            startActivity(addIntent);

                                        }
                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUri != null && mImageUriTwo == null && mImageUriThree == null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slot one alone; the upload path matches the branch
                        // without location, and latitude and longitude are added to the write.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        UploadTask uploadTask = filepath.putBytes(data);
                        // The coordinates are written only after this upload succeeds, so a failed
                        // upload stores no location either.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        // Coordinates sit on the rating node next to the company
                                        // fields, not on the user's entry.
                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                        newPost.child("company_name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);
                                        newPost.child("image_main").setValue(downloadUrl.toString());
                                        newPost2.child("category").setValue(mCategory);
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri == null && mImageUriThree == null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slot two alone; it writes image_two plus the
                        // coordinates.
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();
                        UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost.child("company_name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        // getLatitude and getLongitude return doubles, stored as
                                        // numbers in the database.
                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                        newPost2.child("name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost.child("contact").setValue(mContact);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);
                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                        newPost2.child("category").setValue(mCategory);
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree == null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slots one and two; the two uploads are chained as
                        // in the branch without location.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        // The write below waits for both uploads, so coordinates and picture URLs
                        // arrive in the same callback.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                float cumul = 0F;
                                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                newPost.child("number_ratings").setValue(1);
                                                newPost.child("average").setValue((cumul + mRating) / 1);
                                                newPost.child("company_name").setValue(mName);
                                                newPost.child("category").setValue(mCategory);
                                                newPost2.child("name").setValue(mName);
                                                newPost2.child("comment").setValue(mComment);
                                                newPost.child("contact").setValue(mContact);
                                                newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                                newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                                newPost2.child("rating").setValue(mRating);

                                                newPost2.child("uid").setValue(mCurrentUserId);
                                                //get user rating date
                                                newPost2.child("date").setValue(todayDateTimeString);
                                                newPost.child("image_main").setValue(downloadUrl.toString());
                                                newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                newPost2.child("category").setValue(mCategory);
                                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                // get user name
                                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mProgress.dismiss();
                                                            // Register success toast below
                                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                            toast.show();
                                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                            startActivity(addIntent);

                                                        }
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree != null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slots one to three; three chained uploads, then the
                        // write with coordinates.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();

                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        // Same three-level chain as the branch without location: one, then two,
                        // then three.
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        float cumul = 0F;
                                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                        newPost.child("number_ratings").setValue(1);
                                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                                        newPost.child("company_name").setValue(mName);
                                                        newPost.child("category").setValue(mCategory);
                                                        newPost2.child("name").setValue(mName);
                                                        newPost2.child("comment").setValue(mComment);
                                                        newPost.child("contact").setValue(mContact);
                                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                                        newPost2.child("rating").setValue(mRating);

                                                        newPost2.child("uid").setValue(mCurrentUserId);
                                                        //time
                                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                        //get user rating date
                                                        newPost2.child("date").setValue(todayDateTimeString);
                                                        newPost.child("image_main").setValue(downloadUrl.toString());
                                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                        newPost.child("image_three").setValue(downloadUrlThree.toString());
                                                        newPost2.child("category").setValue(mCategory);
                                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                        // get user name
                                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    mProgress.dismiss();
                                                                    // Register success toast below
                                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                    toast.show();
                                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                    startActivity(addIntent);

                                                                }
                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                            }
                        });


                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree != null && mImageUriFour == null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slot three alone; it writes image_three and the
                        // coordinates.
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();
                        UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        // Same coordinate fields as every other location branch,
                                        // so readers find them at Reviews/<name>/latitude and
                                        // Reviews/<name>/longitude.
                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                        newPost.child("company_name").setValue(mName);
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);

                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //time
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);
                                        newPost.child("image_three").setValue(downloadUrlThree.toString());
                                        newPost2.child("category").setValue(mCategory);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo == null && mImageUri == null && mImageUriThree == null && mImageUriFour != null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slot four alone; it writes image_four and the
                        // coordinates.
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                downloadUrlFour = taskSnapshotFour.getDownloadUrl();
                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                        float cumul = 0F;
                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                        newPost.child("number_ratings").setValue(1);
                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                        newPost2.child("name").setValue(mName);
                                        newPost.child("category").setValue(mCategory);
                                        newPost.child("contact").setValue(mContact);
                                        newPost.child("company_name").setValue(mName);
                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                        newPost2.child("comment").setValue(mComment);
                                        newPost2.child("rating").setValue(mRating);
                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                        newPost2.child("uid").setValue(mCurrentUserId);
                                        //get user rating date
                                        newPost2.child("date").setValue(todayDateTimeString);
                                        newPost.child("image_four").setValue(downloadUrlFour.toString());
                                        newPost2.child("category").setValue(mCategory);
                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                        // get user name
                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mProgress.dismiss();
                                                    // Register success toast below
                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                    startActivity(addIntent);

                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree == null && mImageUriFour != null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Location branch with slots one, two and four; three uploads chained in
                        // slot order one, two, four.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();
                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        // Upload four again starts first, while the chain below waits on slots
                        // one, two and four in that order.
                        final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                                downloadUrlFour = taskSnapshotFour.getDownloadUrl();

                                                mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        float cumul = 0F;
                                                        newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                        newPost.child("number_ratings").setValue(1);
                                                        newPost.child("average").setValue((cumul + mRating) / 1);
                                                        newPost.child("company_name").setValue(mName);
                                                        newPost.child("category").setValue(mCategory);
                                                        newPost2.child("name").setValue(mName);
                                                        newPost2.child("comment").setValue(mComment);
                                                        newPost.child("contact").setValue(mContact);
                                                        newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                                        newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                                        newPost2.child("rating").setValue(mRating);

                                                        newPost2.child("uid").setValue(mCurrentUserId);
                                                        //time
                                                        newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                        //get user rating date
                                                        newPost2.child("date").setValue(todayDateTimeString);
                                                        newPost.child("image_main").setValue(downloadUrl.toString());
                                                        newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                        newPost.child("image_four").setValue(downloadUrlFour.toString());
                                                        newPost2.child("category").setValue(mCategory);
                                                        newPost2.child("email").setValue(dataSnapshot.child("email").getValue());

                                                        // get user name
                                                        newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    mProgress.dismiss();
                                                                    // Register success toast below
                                                                    toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                    toast.show();
                                                                    Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                    startActivity(addIntent);

                                                                }
                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mComment) && mRating != 0.0f && mImageUriTwo != null && mImageUri != null && mImageUriThree != null && mImageUriFour != null && simpleSwitch.isChecked() && mLastKnownLocation != null) {

                        // Last branch: switch on with a location and all four slots filled; four
                        // chained uploads, then every picture field plus coordinates.
                        final StorageReference filepath = mStorage.child("Images").child(mName).child(mImageUri.getLastPathSegment());
                        final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mName).child(mImageUriTwo.getLastPathSegment());
                        final StorageReference filepathThree = mStorage.child("ImagesThree").child(mName).child(mImageUriThree.getLastPathSegment());
                        final StorageReference filepathFour = mStorage.child("ImagesFour").child(mName).child(mImageUriFour.getLastPathSegment());
                        //compress and upload
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
                        compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
                        byte[] data_two = byteArrayOutputStream_two.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
                        compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
                        byte[] data_three = byteArrayOutputStream_three.toByteArray();

                        ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
                        compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
                        byte[] data_four = byteArrayOutputStream_four.toByteArray();
                        // Starts all four uploads before any listener is attached, in the order
                        // four, one, three, two.
                        final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
                        UploadTask uploadTask = filepath.putBytes(data);
                        final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
                        final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                downloadUrl = taskSnapshot.getDownloadUrl();
                                uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                                        downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                                        uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                                downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                                // Innermost of the four listeners; its success
                                                // starts the one profile read of this branch.
                                                uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                                        downloadUrlFour = taskSnapshotFour.getDownloadUrl();
                                                        mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                float cumul = 0F;
                                                                newPost.child("cumulative_ratings").setValue(cumul + mRating);
                                                                newPost.child("number_ratings").setValue(1);
                                                                newPost.child("average").setValue((cumul + mRating) / 1);
                                                                newPost.child("company_name").setValue(mName);
                                                                newPost.child("category").setValue(mCategory);
                                                                newPost2.child("name").setValue(mName);
                                                                newPost2.child("comment").setValue(mComment);
                                                                newPost.child("contact").setValue(mContact);
                                                                newPost.child("timestamp").setValue(ServerValue.TIMESTAMP);
                                                                newPost.child("latitude").setValue(mLastKnownLocation.getLatitude());
                                                                newPost.child("longitude").setValue(mLastKnownLocation.getLongitude());
                                                                newPost2.child("rating").setValue(mRating);

                                                                newPost2.child("uid").setValue(mCurrentUserId);
                                                                //get user rating date
                                                                newPost2.child("date").setValue(todayDateTimeString);
                                                                newPost.child("image_main").setValue(downloadUrl.toString());
                                                                newPost.child("image_two").setValue(downloadUrlTwo.toString());
                                                                newPost.child("image_three").setValue(downloadUrlThree.toString());
                                                                newPost.child("image_four").setValue(downloadUrlFour.toString());
                                                                newPost2.child("category").setValue(mCategory);
                                                                newPost2.child("email").setValue(dataSnapshot.child("email").getValue());
                                                                // get user name
                                                                newPost2.child("username").setValue(dataSnapshot.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            mProgress.dismiss();
                                                                            // Register success toast below
                                                                            toast = Toast.makeText(AddActivity.this, "Review Added ", Toast.LENGTH_LONG);
                                                                            toast.show();
                                                                            Intent addIntent = new Intent(AddActivity.this, MainActivity.class);
                                                                            startActivity(addIntent);

                                                                        }
                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });

                            }
                        });

                }
                }
            }

            // A cancelled root read runs none of the branches.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });
    }
}
