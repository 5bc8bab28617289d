/*
 * Lets a signed-in user rate and comment on the entry stored under Reviews/<title>, optionally
 * with one to four picked photos, and saves the result to Firebase Storage and the Realtime
 * Database. onCreate reads the rating count and other values from the launching intent. It
 * attaches a live listener on Reviews/<title> that keeps cumulative current, and makes a one-time
 * read of Reviews/<title>/<uid> that sets exist and ratings when this user already has a review
 * there. The switch opens the image picker through getImages, and onActivityResult compresses the
 * chosen files into bitmaps and records their count in arraysize. addReview uploads those bitmaps,
 * waits for every upload to succeed, reads the user's profile once, then writes the totals and the
 * review fields before opening MainActivity.
 */
package com.welmebex.reviews;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
 * The activity registers itself as the switch's change listener in onCreate. All fields below live
 * for one screen and are shared by callbacks that Firebase tasks, database listeners and the
 * picker deliver later on the main thread.
 */
public class ReviewActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Sends the user to StartActivity on sign-out; it is added in onCreate and removed in
     * onDestroy.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Handle of the live listener on Reviews/<title>, kept so onDestroy can detach it; the
     * single-value reads need no handle because they detach themselves after their one reply.
     */
    private ValueEventListener mCumulativeListener;
    /**
     * mDatabase is the database root. newPost points at Reviews/<title>, where number_ratings,
     * cumulative_ratings and average are written, and newPost2 points at Reviews/<title>/<uid>,
     * this user's own review. Both are built in onCreate, once title and the user id are known.
     */
    private DatabaseReference mDatabase, newPost,newPost2;
    private Toolbar mToolbar;
    /**
     * A TextInputLayout wraps an EditText, so addReview reads the comment through getEditText.
     */
    private TextInputLayout comment;
    private RatingBar rating;
    private Button addButton;
    /**
     * Shown at the start of addReview and dismissed either by a failed check or after the last
     * database write succeeds.
     */
    private ProgressDialog mProgress;
    private StorageReference mStorage;
    /**
     * Each flag is only ever set to true, when a check finds the permission already granted;
     * nothing in this class resets it to false.
     */
    private boolean mCameraPermissionGranted;
    private boolean mStoragePermissionGranted;
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int PERMISSIONS_REQUEST_STORAGE = 1;
    private Switch simpleSwitch;
    /**
     * Request code passed to startActivityForResult in getImages, so onActivityResult can tell the
     * picker's reply apart from other results.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Source URIs of up to four picked images, filled by onActivityResult. The last path segment
     * of each becomes its Storage object name, and a null mImageUri is how addReview recognizes a
     * review without photos.
     */
    private Uri mImageUri = null;
    private Uri mImageUriTwo = null;
    private Uri mImageUriThree = null;
    private Uri mImageUriFour = null;
    /**
     * Download URLs of the uploaded images. Each is set in an upload success callback and read
     * later in the database writes of the same callback chain.
     */
    private Uri downloadUrl,downloadUrlTwo,downloadUrlThree,downloadUrlFour;
    /**
     * todayDateTimeString is formatted once in onCreate. title names both the Storage root folder
     * and the database node for this entry.
     */
    private String todayDateTimeString,title,postedBy,image,image_two;
    /**
     * cumulative is the stored sum of all ratings for the title and is refreshed by the live
     * listener. ratings is this user's earlier rating, loaded once. Both feed the arithmetic in
     * addReview.
     */
    private float average,ratings, cumulative;
    /**
     * number is the rating count passed in by the launching screen and is never re-read here.
     * arraysize is the size of the last successful pick: 0 before any pick and after a failed
     * compression. It selects the upload branch in addReview.
     */
    private int number,arraysize;
    /**
     * mCurrentUserId is the Firebase user id. It is the last segment of newPost2 and of every
     * Storage path, and addReview compares it with exist.
     */
    private String mCurrentUserId,category;
    private FirebaseAuth mAuth;
    private ImageView review_pic,review_pic_two,review_pic_three,review_pic_four;
    /**
     * Bitmaps produced by Compressor, one per image slot, indexed like the URI fields. addReview
     * re-encodes each one as JPEG bytes just before its upload.
     */
    private Bitmap compressedImageBitmap,compressedImageBitmapTwo,compressedImageBitmapThree,compressedImageBitmapFour;
    private Float cumul;
    /**
     * Set to the user id when the one-time read finds this user's review with children. While it
     * is null, mCurrentUserId.equals(exist) is false and addReview treats the review as new.
     */
    private String exist;
    private Boolean verify;
    private Detail rates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the title below.
        mToolbar = (Toolbar) findViewById(R.id.review_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Review");
        }
        // Asks for camera and storage access up front. The answers are not awaited here, and
        // getImages checks storage again before it opens the picker.
        checkPerm();
        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();

        // The user id is taken here when someone is signed in, then read again below once the auth
        // listener is in place.
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();
        }
        // Called whenever the auth state changes, and once right after registration with the
        // current state. With no user, StartActivity is launched, and FLAG_ACTIVITY_CLEAR_TOP
        // clears any activities above an existing StartActivity in the task.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() == null){
                    Intent loginIntent = new Intent(ReviewActivity.this, StartActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
        // The id is needed from here on, because it builds newPost2 and the per-user Storage
        // folders.
        mCurrentUserId = mAuth.getCurrentUser().getUid();
        // All of these come from the launching intent's extras. getInt and getFloat return 0 for
        // an absent key and getString returns null, so a missing number gives 0 and a missing
        // title gives null.
        number = getIntent().getExtras().getInt("number");
        average = getIntent().getExtras().getFloat("average");
        image = getIntent().getExtras().getString("image");
        image_two = getIntent().getExtras().getString("image_two");
        category = getIntent().getExtras().getString("category");
        title = getIntent().getExtras().getString("title");
        postedBy = getIntent().getExtras().getString("postedBy");
        cumul = getIntent().getExtras().getFloat("cumul");

        mStorage = FirebaseStorage.getInstance().getReference().child(title);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        newPost = mDatabase.child("Reviews").child(title);
        // newPost2 lies inside newPost, so any write to this user's review, including addReview's
        // own, also fires the live listener on newPost and refreshes cumulative.
        newPost2 = mDatabase.child("Reviews").child(title).child(mCurrentUserId);
        rating = (RatingBar) findViewById(R.id.ratingBar);
        comment = (TextInputLayout) findViewById(R.id.comment);
        addButton = (Button) findViewById(R.id.add);
        simpleSwitch = (Switch)findViewById(R.id.simpleSwitch);
        review_pic = (ImageView)findViewById(R.id.review_pic);
        review_pic_two = (ImageView)findViewById(R.id.review_pic_two);
        review_pic_three = (ImageView)findViewById(R.id.review_pic_three);
        review_pic_four = (ImageView)findViewById(R.id.review_pic_four);
        // The activity itself handles the switch, in onCheckedChanged.
        simpleSwitch.setOnCheckedChangeListener(this);

        // This listener stays attached until onDestroy, so cumulative follows the stored total
        // while the screen is open, and the rating arithmetic in addReview uses the latest value.
        // getValue returns null when the Reviews node for this title is missing.
        mCumulativeListener = newPost.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole Reviews/<title> node is mapped onto HomeClass and only its cumulative
                // total is kept. Each later change under the node, including the totals addReview
                // writes, overwrites cumulative again.
                HomeClass cum = dataSnapshot.getValue(HomeClass.class);
                cumulative = cum.getCumulative_ratings();
                Log.d("cu", "cumulative: " + cumulative);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        // One-time read of this user's review. It sets exist and ratings, and addReview uses them
        // to choose between replacing a rating and adding a new one. That choice therefore depends
        // on this reply having arrived before the add button is pressed.
        newPost2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("c","has: "+dataSnapshot.hasChildren());
                try {
                    // getKey returns the last path segment of newPost2, which is the user id. The
                    // test is therefore true exactly when this user's review node has children.
                    if (dataSnapshot.hasChildren() && dataSnapshot.getKey().equals(mCurrentUserId)) {
                        // The stored review is mapped onto Detail. Its rating is the amount
                        // addReview subtracts from the total when the review is replaced: an old 2
                        // replaced by a 5 raises cumulative by 3.
                        Detail rates = dataSnapshot.getValue(Detail.class);
                        ratings = rates.getRating();
                        exist = dataSnapshot.getKey();
                        Log.d("c","exist: "+exist);
                        Log.d("cum","ratings: "+ratings);
                    }
                }catch (Exception e){
                    Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });


        // All validation and writing happen in addReview. The button stays active while an earlier
        // submission is still uploading.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReview();
            }
        });

        // The timestamp is taken once, when the screen is created, and formatted in the device's
        // default locale and time zone. Every branch of addReview stores this same string, not the
        // time at which add was pressed.
        Date todayDate = new Date();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        todayDateTimeString = dateFormat.format(todayDate);
    }

    @Override
    protected void onDestroy() {
        // Both lasting registrations from onCreate are removed here. The single-value reads need
        // no removal because they detach after their one reply.
        super.onDestroy();
        mAuth.removeAuthStateListener(mAuthListener);
        newPost.removeEventListener(mCumulativeListener);
    }
    /**
     * Checks camera and storage separately and requests each one that is missing. A permission
     * that is already granted sets its flag at once. A grant made later in the system dialog is
     * not recorded by this method.
     */
    private void checkPerm(){
        if(ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        }else {
            mCameraPermissionGranted = true;
        }
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_STORAGE);
        }else {
            mStoragePermissionGranted = true;
        }
    }
    /**
     * Checks storage read access again and opens the picker only when mStoragePermissionGranted is
     * true. When the permission is missing, this call sends the request and leaves the flag as it
     * was, so the picker opens only if an earlier check had already set it.
     */
    private void getImages(Config config){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_STORAGE);
        }else {
            mStoragePermissionGranted = true;
        }
        if (mStoragePermissionGranted){

            // ImagePickerActivity takes its options through a static setter, so the config must be
            // set before the intent starts. The selection comes back to onActivityResult under
            // INTENT_REQUEST_GET_IMAGES.
            ImagePickerActivity.setConfig(config);
            Intent intent = new Intent(this, ImagePickerActivity.class);
            startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);

        }

    }
    /**
     * Acts only on a successful reply from the picker. A cancel or any other request code leaves
     * earlier picks and previews untouched. For each size from one to four it fills that many URI
     * fields, shows that many previews and compresses each file. The limits set in
     * onCheckedChanged keep the size within that range.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == RESULT_OK){

            // The picker returns its selection as an ArrayList<Uri> extra named image_uris, in
            // selection order.
            ArrayList<Uri> image_uris = data.getParcelableArrayListExtra("image_uris");
            arraysize = image_uris.size();
            Log.d("MainActivity", "onActivityResult: "+arraysize);
            // For a single pick only mImageUri is replaced. URIs left over from an earlier larger
            // pick stay set, but addReview never reads them, because it chooses its branch by
            // arraysize.
            if (arraysize == 1){

                mImageUri = image_uris.get(0);
                // new File(getPath()) treats the URI path as a file system path, so the picked
                // URIs are expected to be file URIs.
                File imageFile = new File(mImageUri.getPath());

                // Compressor throws IOException, or NullPointerException when the file does not
                // decode; the catch then drops the pick and tells the user.
                try {
                    compressedImageBitmap = new Compressor(this)
                            .compressToBitmap(imageFile);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    arraysize = 0;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }
                // Only the first preview stays visible. The other three are hidden in case an
                // earlier, larger pick had shown them.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.GONE);
                review_pic_two.setVisibility(View.GONE);
                review_pic.setImageURI(mImageUri);
            }
            else if (arraysize == 2){
                // Two previews are shown and slots three and four hidden. Index 0 always fills
                // mImageUri, which addReview uploads to the Images folder.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.GONE);
                review_pic_two.setVisibility(View.VISIBLE);
                mImageUriTwo = image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                // Both files are compressed inside one try block. If the second one fails, the
                // first bitmap has already been replaced, but the reset in the catch drops the
                // whole pick and arraysize 0 sends addReview to a no-image branch.
                File imageFile = new File(mImageUri.getPath());
                File imageFileTwo = new File(mImageUriTwo.getPath());
                try {
                    compressedImageBitmap = new Compressor(this)
                            .compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this)
                            .compressToBitmap(imageFileTwo);

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    arraysize = 0;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }
            }
            else if (arraysize == 3){
                // Three previews are shown and the fourth hidden. The fields are filled from the
                // last index down, and that order has no effect because each index goes to its own
                // field.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.GONE);
                review_pic_three.setVisibility(View.VISIBLE);
                review_pic_two.setVisibility(View.VISIBLE);
                mImageUriThree = image_uris.get(2);
                review_pic_three.setImageURI(mImageUriThree);
                mImageUriTwo = image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                File imageFile = new File(mImageUri.getPath());
                File imageFileTwo = new File(mImageUriTwo.getPath());
                File imageFileThree = new File(mImageUriThree.getPath());
                // Bitmap n is made from URI n, and addReview uploads bitmap n under the Storage
                // folder for slot n, so the two must stay aligned.
                try {
                    compressedImageBitmap = new Compressor(this)
                            .compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this)
                            .compressToBitmap(imageFileTwo);
                    compressedImageBitmapThree = new Compressor(this)
                            .compressToBitmap(imageFileThree);

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    arraysize = 0;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }
            }
            else if (arraysize == 4){
                // All four previews are shown, so no slot needs hiding here.
                review_pic.setVisibility(View.VISIBLE);
                review_pic_four.setVisibility(View.VISIBLE);
                review_pic_three.setVisibility(View.VISIBLE);
                review_pic_two.setVisibility(View.VISIBLE);
                mImageUriThree = image_uris.get(2);
                review_pic_three.setImageURI(mImageUriThree);
                mImageUriTwo = image_uris.get(1);
                review_pic_two.setImageURI(mImageUriTwo);
                mImageUri = image_uris.get(0);
                review_pic.setImageURI(mImageUri);
                mImageUriFour = image_uris.get(3);
                review_pic_four.setImageURI(mImageUriFour);
                File imageFile = new File(mImageUri.getPath());
                File imageFileTwo = new File(mImageUriTwo.getPath());
                File imageFileThree = new File(mImageUriThree.getPath());
                File imageFileFour = new File(mImageUriFour.getPath());
                // The four compressions run one after another, and the first failure skips the
                // rest of the block and lands in the catch.
                try {
                    compressedImageBitmap = new Compressor(this)
                            .compressToBitmap(imageFile);
                    compressedImageBitmapTwo = new Compressor(this)
                            .compressToBitmap(imageFileTwo);
                    compressedImageBitmapThree = new Compressor(this)
                            .compressToBitmap(imageFileThree);
                    compressedImageBitmapFour = new Compressor(this)
                            .compressToBitmap(imageFileFour);

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // The pick is dropped, so no null or earlier bitmap is uploaded for it.
                    mImageUri = mImageUriTwo = mImageUriThree = mImageUriFour = null;
                    arraysize = 0;
                    Toast.makeText(this, "The picked images could not be read", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Turning the switch on opens the picker with a minimum of 1 and a maximum of 4 images, which
     * keeps arraysize within the sizes onActivityResult handles. Turning it off hides the four
     * previews and leaves the URIs, bitmaps and arraysize as they are.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Only the switch's id is handled; any other button falls through to the default case and
        // is ignored.
        switch (buttonView.getId()){
            case R.id.simpleSwitch:
                if (isChecked){

                    final Config config = new Config();
                    config.setSelectionMin(1);
                    config.setSelectionLimit(4);
                    config.setToolbarTitleRes(R.string.toolbar_title);

                    getImages(config);

                }
                else {
                    review_pic.setVisibility(View.GONE);
                    review_pic_four.setVisibility(View.GONE);
                    review_pic_three.setVisibility(View.GONE);
                    review_pic_two.setVisibility(View.GONE);
                }
                break;

            default:
                break;

        }
    }
    /**
     * Builds one review from the comment field and the rating bar and sends it down one of ten
     * branches. The branch depends on whether this user already has a review (exist) and how many
     * images were picked (arraysize, or a null mImageUri for none). New reviews raise
     * number_ratings by one and add the rating to the total; updates keep the count and swap the
     * old rating for the new one. Each branch ends the same way: read Users/<uid> once, set each
     * field, and move on when the last write completes.
     */
    private void addReview() {
        // The dialog appears before validation, so each failing check below has to dismiss it.
        mProgress.setMessage("Adding Review... ");
        mProgress.show();
        final String mComment = comment.getEditText().getText().toString();
        final float mRating = rating.getRating();

        // These checks warn and dismiss the dialog but do not return. Every branch below repeats
        // both tests, so none of them runs while either value is missing, and both toasts appear
        // when both are.
        if (TextUtils.isEmpty(mComment)) {
            Toast.makeText(this, "Review field cannot be blank", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();

        }
        // A rating of 0 means no star has been chosen and is treated as unset.
        if (mRating == 0)
        {
            Toast.makeText(this, "Rating cannot be blank", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
        }
        // When this user already reviewed the item, the old rating is replaced instead of counted again
        if (!TextUtils.isEmpty(mComment) && mRating != 0 && mCurrentUserId.equals(exist) && arraysize == 1)
        {
            // The path is <title>/Images/<uid>/<last segment of the picked URI>. If the same user
            // uploads a file with the same name again, it replaces the earlier object at that
            // path.
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // The bitmap is compressed again to JPEG at quality 80 before upload. A pick that
            // Compressor failed on was dropped in onActivityResult, so it is not null here.
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            final byte[] data = byteArrayOutputStream.toByteArray();
            // putBytes starts the upload immediately. Only a success listener is attached, so if
            // the upload fails the chain stops and nothing is written to the database.
            UploadTask uploadTask = filepath.putBytes(data);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The URL is kept in a field because the nested listener below reads it when
                    // it writes image_review.
                    downloadUrl = taskSnapshot.getDownloadUrl();

                    // A single-value read of the user node, so the write series runs once.
                    mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snap) {

                            // Update arithmetic: with cumulative 16, an old rating of 2 and
                            // mRating 5, the total becomes 16 - 2 + 5 = 19. number_ratings is not
                            // written because the count does not change.
                            newPost.child("cumulative_ratings").setValue(cumulative-ratings+mRating);
                            newPost2.child("name").setValue(title);
                            // number is an int and the sum a float, so this is float division: 19
                            // / 4 gives 4.75 with number 4.
                            newPost.child("average").setValue((cumulative-ratings+mRating)/number);
                            newPost2.child("comment").setValue(mComment);
                            newPost2.child("rating").setValue(mRating);
                            newPost2.child("date").setValue(todayDateTimeString);
                            newPost2.child("category").setValue(category);
                            newPost2.child("uid").setValue(mCurrentUserId);
                            newPost2.child("image_review").setValue(downloadUrl.toString());
                            // email and name are copied from Users/<uid>. getValue returns null
                            // for a child that does not exist, and setting null removes that child
                            // from the review.
                            newPost2.child("email").setValue(snap.child("email").getValue());
                            // Only this last write has a completion listener, so the next step
                            // waits on it alone. The earlier setValue calls are not awaited one by
                            // one.
                            newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Only a successful write leads on to MainActivity; a failed
                                    // one leaves this screen as it is.
                                    if(task.isSuccessful()){
                                        // MainActivity is started without finishing this activity,
                                        // so this screen stays in the back stack beneath it.
                                        Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                        startActivity(mainIntent);
                                        Toast.makeText(ReviewActivity.this, "Review Changed", Toast.LENGTH_LONG).show();
                                        mProgress.dismiss();
                                    }
                                }
                            });
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {}
                    });
                }
            });


        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0  && arraysize == 1)
        {
            // Same Storage layout as the update branch. Both branches upload the single bitmap
            // under Images.
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            // As above, only success is handled, so a failed upload ends the flow before any total
            // is changed.
            UploadTask uploadTask = filepath.putBytes(data);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snap) {

                            // New-review arithmetic: with number 3, cumulative 12 and mRating 4,
                            // number_ratings becomes 4, cumulative_ratings 16, and average 16 / 4
                            // = 4.0. The count comes from the intent value number, not from a
                            // fresh database read.
                            newPost.child("number_ratings").setValue(number+1);
                            newPost.child("cumulative_ratings").setValue(cumulative+mRating);
                            newPost.child("average").setValue((cumulative+mRating)/(number+1));
                            newPost2.child("name").setValue(title);
                            newPost2.child("comment").setValue(mComment);
                            newPost2.child("rating").setValue(mRating);
                            newPost2.child("date").setValue(todayDateTimeString);
                            newPost2.child("category").setValue(category);
                            // The download URL of the one uploaded image is stored as image_review
                            // on the user's review.
                            newPost2.child("image_review").setValue(downloadUrl.toString());
                            newPost2.child("uid").setValue(mCurrentUserId);
                            newPost2.child("email").setValue(snap.child("email").getValue());
                            newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                        startActivity(mainIntent);
                                        Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                                        mProgress.dismiss();
                                    }
                                }
                            });
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {}
                    });
                }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0 && mCurrentUserId.equals(exist) && mImageUri == null)
        {
            // With no upload to wait for, the flow starts directly with the one-time read of the
            // user's profile.
            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snap) {
                    // The old rating is swapped out as in the image branches: cumulative 8,
                    // ratings 3 and mRating 5 give a total of 10, and with number 2 an average of
                    // 5.0.
                    newPost.child("cumulative_ratings").setValue(cumulative-ratings+mRating);
                    newPost2.child("name").setValue(title);
                    newPost.child("average").setValue((cumulative-ratings+mRating)/number);
                    newPost2.child("comment").setValue(mComment);
                    newPost2.child("rating").setValue(mRating);
                    newPost2.child("date").setValue(todayDateTimeString);
                    newPost2.child("category").setValue(category);
                    newPost2.child("uid").setValue(mCurrentUserId);
                    newPost2.child("email").setValue(snap.child("email").getValue());
                    // As in every branch, this final write alone decides when the flow moves on.
                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                Toast.makeText(ReviewActivity.this, "Review Changed", Toast.LENGTH_LONG).show();
                                mProgress.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0 && mImageUri == null)
        {
            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snap) {
                    // The three totals are written as three separate setValue calls on newPost,
                    // each to its own child, not as one combined update.
                    newPost.child("number_ratings").setValue(number+1);
                    newPost.child("cumulative_ratings").setValue(cumulative+mRating);
                    newPost.child("average").setValue((cumulative+mRating)/(number+1));
                    newPost2.child("name").setValue(title);
                    newPost2.child("comment").setValue(mComment);
                    newPost2.child("rating").setValue(mRating);
                    newPost2.child("date").setValue(todayDateTimeString);
                    newPost2.child("category").setValue(category);
                    newPost2.child("uid").setValue(mCurrentUserId);
                    newPost2.child("email").setValue(snap.child("email").getValue());
                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                                mProgress.dismiss();
                            }
                        }
                    });
                }


                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0 && mCurrentUserId.equals(exist) && arraysize == 2){
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Each bitmap is re-encoded as JPEG at quality 80 into its own stream and byte array,
            // one per upload.
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();

            // Both uploads start here together. The nested listeners below only wait for them, so
            // the transfers run in parallel.
            UploadTask uploadTask = filepath.putBytes(data);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);



            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    // The second listener is attached inside the first one's success callback. A
                    // Task that has already finished calls a newly attached listener right away,
                    // so the order in which the uploads finish does not matter. The database
                    // writes run only after both have succeeded.
                    uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                            downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snap) {
                                    newPost.child("cumulative_ratings").setValue(cumulative-ratings+mRating);
                                    newPost2.child("name").setValue(title);
                                    // Update arithmetic again: the count stays at number and only
                                    // the rating changes, so the average is (cumulative - ratings
                                    // + mRating) / number.
                                    newPost.child("average").setValue((cumulative-ratings+mRating)/number);
                                    newPost2.child("comment").setValue(mComment);
                                    newPost2.child("rating").setValue(mRating);
                                    newPost2.child("date").setValue(todayDateTimeString);
                                    newPost2.child("category").setValue(category);
                                    newPost2.child("uid").setValue(mCurrentUserId);
                                    newPost2.child("image_review").setValue(downloadUrl.toString());
                                    // Both URL fields are set by now, since each comes from an
                                    // enclosing success callback.
                                    newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                    newPost2.child("email").setValue(snap.child("email").getValue());
                                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                startActivity(mainIntent);
                                                Toast.makeText(ReviewActivity.this, "Review Changed", Toast.LENGTH_LONG).show();
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) { }
                            });
                        }
                    });


                }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0 && mCurrentUserId.equals(exist) && arraysize == 3){
            // Three uploads, each under its own slot folder, with the same per-user layout.
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());
            final StorageReference filepathThree = mStorage.child("ImagesThree").child(mCurrentUserId).child(mImageUriThree.getLastPathSegment());


            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
            compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
            final byte[] data_three = byteArrayOutputStream_three.toByteArray();

            UploadTask uploadTask = filepath.putBytes(data);
            // Upload three starts before upload two. The start order has no effect, because each
            // result is awaited through its own task.
            final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);


            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                            downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                            // The third upload's listener is attached only after the first two
                            // have succeeded, so by the time it fires all three URLs are known.
                            uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                    downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                    mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snap) {
                                            // Same replacement arithmetic as the other update
                                            // branches: the count is not written, and the total
                                            // and average change by mRating - ratings.
                                            newPost.child("cumulative_ratings").setValue(cumulative-ratings+mRating);
                                            newPost2.child("name").setValue(title);
                                            newPost.child("average").setValue((cumulative-ratings+mRating)/number);
                                            newPost2.child("comment").setValue(mComment);
                                            newPost2.child("rating").setValue(mRating);
                                            newPost2.child("date").setValue(todayDateTimeString);
                                            newPost2.child("category").setValue(category);
                                            newPost2.child("uid").setValue(mCurrentUserId);
                                            newPost2.child("image_review").setValue(downloadUrl.toString());
                                            newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                            // image_review_three is written only in branches with
                                            // three or more images, so a replaced review with
                                            // fewer images keeps any earlier third URL.
                                            newPost2.child("image_review_three").setValue(downloadUrlThree.toString());
                                            newPost2.child("email").setValue(snap.child("email").getValue());
                                            newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if(task.isSuccessful()){
                                                        Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                        startActivity(mainIntent);
                                                        Toast.makeText(ReviewActivity.this, "Review Changed", Toast.LENGTH_LONG).show();
                                                        mProgress.dismiss();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) { }
                                    });
                                }
                            });

                        }
                    });


                }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0 && mCurrentUserId.equals(exist) && arraysize == 4){
            // Four images: each URI's last segment names its object under its own slot folder.
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());
            final StorageReference filepathThree = mStorage.child("ImagesThree").child(mCurrentUserId).child(mImageUriThree.getLastPathSegment());
            final StorageReference filepathFour = mStorage.child("ImagesFour").child(mCurrentUserId).child(mImageUriFour.getLastPathSegment());


            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
            compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
            final byte[] data_three = byteArrayOutputStream_three.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
            compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
            final byte[] data_four = byteArrayOutputStream_four.toByteArray();

            // All four uploads start together. The listener nesting 1, 2, 3, 4 sets the order in
            // which their URLs are collected, not the order in which they finish.
            final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
            UploadTask uploadTask = filepath.putBytes(data);
            final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);


            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                            downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                            uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                    downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                    // Innermost upload wait: the profile read and all writes run
                                    // only after the fourth upload has succeeded as well.
                                    uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                            downloadUrlFour = taskSnapshotFour.getDownloadUrl();
                                            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot snap) {
                                                    newPost.child("cumulative_ratings").setValue(cumulative-ratings+mRating);
                                                    newPost2.child("name").setValue(title);
                                                    newPost2.child("comment").setValue(mComment);
                                                    newPost2.child("rating").setValue(mRating);
                                                    // The average is written after comment and rating in
                                                    // this branch. The order does not matter for the
                                                    // result, since each setValue targets a different
                                                    // child.
                                                    newPost.child("average").setValue((cumulative-ratings+mRating)/number);
                                                    newPost2.child("date").setValue(todayDateTimeString);
                                                    newPost2.child("category").setValue(category);
                                                    newPost2.child("uid").setValue(mCurrentUserId);
                                                    newPost2.child("image_review").setValue(downloadUrl.toString());
                                                    newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                                    newPost2.child("image_review_three").setValue(downloadUrlThree.toString());
                                                    // All four URL fields are filled here, each set in
                                                    // one of the enclosing success callbacks.
                                                    newPost2.child("image_review_four").setValue(downloadUrlFour.toString());
                                                    newPost2.child("email").setValue(snap.child("email").getValue());
                                                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if(task.isSuccessful()){
                                                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                                startActivity(mainIntent);
                                                                Toast.makeText(ReviewActivity.this, "Review Changed", Toast.LENGTH_LONG).show();
                                                                mProgress.dismiss();
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) { }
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
        else if (!TextUtils.isEmpty(mComment) && mRating != 0  && arraysize == 2)
        {
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();

            // Both uploads start together, and their results are gathered through the nested
            // listeners below.
            UploadTask uploadTask = filepath.putBytes(data);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);



            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                            downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snap) {
                                    // A first review shows the edge case: with number 0,
                                    // cumulative 0 and mRating 3, number_ratings becomes 1,
                                    // cumulative_ratings 3, and average 3 / 1 = 3.0, because this
                                    // branch always divides by number + 1.
                                    newPost.child("number_ratings").setValue(number+1);
                                    newPost.child("cumulative_ratings").setValue(cumulative+mRating);
                                    newPost.child("average").setValue((cumulative+mRating)/(number+1));
                                    newPost2.child("name").setValue(title);
                                    newPost2.child("comment").setValue(mComment);
                                    newPost2.child("rating").setValue(mRating);
                                    newPost2.child("date").setValue(todayDateTimeString);
                                    newPost2.child("category").setValue(category);
                                    newPost2.child("image_review").setValue(downloadUrl.toString());
                                    newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                    newPost2.child("uid").setValue(mCurrentUserId);
                                    newPost2.child("email").setValue(snap.child("email").getValue());
                                    // Navigation and the Review Added toast wait for this write
                                    // alone.
                                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                startActivity(mainIntent);
                                                Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {}
                            });
                        }
                    });


                }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0  && arraysize == 3){
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());
            final StorageReference filepathThree = mStorage.child("ImagesThree").child(mCurrentUserId).child(mImageUriThree.getLastPathSegment());


            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
            compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
            final byte[] data_three = byteArrayOutputStream_three.toByteArray();

            UploadTask uploadTask = filepath.putBytes(data);
            // Upload three is started before upload two, but results are read in slot order
            // through the nested listeners.
            final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);


            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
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
                                        public void onDataChange(DataSnapshot snap) {

                                            // Count and sum grow together: with number 5,
                                            // cumulative 20 and mRating 2, the values become 6, 22
                                            // and 22 / 6 ≈ 3.67.
                                            newPost.child("number_ratings").setValue(number+1);
                                            newPost.child("cumulative_ratings").setValue(cumulative+mRating);
                                            newPost.child("average").setValue((cumulative+mRating)/(number+1));
                                            newPost2.child("name").setValue(title);
                                            newPost2.child("comment").setValue(mComment);
                                            newPost2.child("rating").setValue(mRating);
                                            newPost2.child("date").setValue(todayDateTimeString);
                                            newPost2.child("category").setValue(category);
                                            newPost2.child("image_review").setValue(downloadUrl.toString());
                                            newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                            // The third URL is stored together with the first two,
                                            // after all three uploads have succeeded.
                                            newPost2.child("image_review_three").setValue(downloadUrlThree.toString());
                                            newPost2.child("uid").setValue(mCurrentUserId);
                                            newPost2.child("email").setValue(snap.child("email").getValue());
                                            newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if(task.isSuccessful()){
                                                        Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                        startActivity(mainIntent);
                                                        Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                                                        mProgress.dismiss();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) { }
                                    });
                                }
                            });
                        }
                    });


                }
            });
        }
        else if (!TextUtils.isEmpty(mComment) && mRating != 0  && arraysize == 4)
        {
            StorageReference filepath = mStorage.child("Images").child(mCurrentUserId).child(mImageUri.getLastPathSegment());
            final StorageReference filepathTwo = mStorage.child("ImagesTwo").child(mCurrentUserId).child(mImageUriTwo.getLastPathSegment());
            final StorageReference filepathThree = mStorage.child("ImagesThree").child(mCurrentUserId).child(mImageUriThree.getLastPathSegment());
            final StorageReference filepathFour = mStorage.child("ImagesFour").child(mCurrentUserId).child(mImageUriFour.getLastPathSegment());


            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_two = new ByteArrayOutputStream();
            compressedImageBitmapTwo.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_two);
            final byte[] data_two = byteArrayOutputStream_two.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_three = new ByteArrayOutputStream();
            compressedImageBitmapThree.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_three);
            final byte[] data_three = byteArrayOutputStream_three.toByteArray();
            final ByteArrayOutputStream byteArrayOutputStream_four = new ByteArrayOutputStream();
            compressedImageBitmapFour.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream_four);
            final byte[] data_four = byteArrayOutputStream_four.toByteArray();

            // Four uploads start at once, the fourth first. The start order does not affect which
            // URL goes into which field.
            final UploadTask uploadTask_four = filepathFour.putBytes(data_four);
            UploadTask uploadTask = filepath.putBytes(data);
            final UploadTask uploadTask_three = filepathThree.putBytes(data_three);
            final UploadTask uploadTask_two = filepathTwo.putBytes(data_two);


            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    uploadTask_two.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotTwo) {
                            downloadUrlTwo = taskSnapshotTwo.getDownloadUrl();
                            uploadTask_three.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshotThree) {
                                    downloadUrlThree = taskSnapshotThree.getDownloadUrl();
                                    uploadTask_four.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshotFour) {
                                            downloadUrlFour = taskSnapshotFour.getDownloadUrl();
                                            mDatabase.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot snap) {
                                                    // With number 9, cumulative 40 and mRating 5,
                                                    // number_ratings becomes 10, cumulative_ratings 45,
                                                    // and average 45 / 10 = 4.5.
                                                    newPost.child("number_ratings").setValue(number+1);
                                                    newPost.child("cumulative_ratings").setValue(cumulative+mRating);
                                                    newPost.child("average").setValue((cumulative+mRating)/(number+1));
                                                    newPost2.child("name").setValue(title);
                                                    newPost2.child("comment").setValue(mComment);
                                                    newPost2.child("rating").setValue(mRating);
                                                    newPost2.child("date").setValue(todayDateTimeString);
                                                    newPost2.child("category").setValue(category);
                                                    newPost2.child("image_review").setValue(downloadUrl.toString());
                                                    newPost2.child("image_review_two").setValue(downloadUrlTwo.toString());
                                                    newPost2.child("image_review_three").setValue(downloadUrlThree.toString());
                                                    // Only the four-image branches write
                                                    // image_review_four.
                                                    newPost2.child("image_review_four").setValue(downloadUrlFour.toString());
                                                    newPost2.child("uid").setValue(mCurrentUserId);
                                                    newPost2.child("email").setValue(snap.child("email").getValue());
                                                    newPost2.child("username").setValue(snap.child("name").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // As in every branch, MainActivity opens and the
                                                            // dialog is dismissed only when this final username
                                                            // write succeeds.
                                                            if(task.isSuccessful()){
                                                                Intent mainIntent = new Intent(ReviewActivity.this, MainActivity.class);
                                                                startActivity(mainIntent);
                                                                Toast.makeText(ReviewActivity.this, "Review Added", Toast.LENGTH_LONG).show();
                                                                mProgress.dismiss();
                                                            }
                                                        }
                                                    });
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) { }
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
