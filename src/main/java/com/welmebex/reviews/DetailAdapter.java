/*
 * Binds review entries into rows that show the reviewer, comment, date and star rating, up to four
 * review photos behind a switch, and a thumbs-up like button with a live count. Likes live in the
 * Realtime Database under Likes/<name>/<uid>/<current user id>. Each bound row keeps two live
 * listeners on its own Likes/<name>/<uid> node: one colours the thumb and one shows the count. A
 * like tap reads the whole Likes node once and toggles the current user's entry.
 * onCreateViewHolder sets the shared database reference and user id that binding relies on, and
 * every holder registers itself so all rows can be detached at once.
 */
package com.welmebex.reviews;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

//display all the users comments
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder>{

    /**
     * The list the caller passed in, held by reference rather than copied; positions index into it
     * and getItemCount returns its size.
     */
    List<Detail> mDetailList;

    /**
     * Reference to the top-level Likes node, assigned in onCreateViewHolder; a holder is always
     * created before it is bound, so this is set before any bind uses it.
     */
    private DatabaseReference mDatabaseLike;

    private FirebaseAuth mAuth;

    Context context;

    /**
     * Uid of the signed-in user, read in onCreateViewHolder; it stays null if nobody was signed in
     * when the holders were created.
     */
    private String mCurrentUserId;

    /**
     * Shared by every row: set by a like tap and cleared once that tap has been written, so the
     * read made for the tap only acts once.
     */
    private boolean mLike = false;

    /** Every holder made, so their likes listeners can be removed when the screen closes. */
    private final List<DetailViewHolder> mHolders = new ArrayList<>();

    /**
     * Keeps both arguments as given; context is used for the Picasso loads.
     */
    public DetailAdapter(List<Detail> mDetailList, Context context) {
        this.mDetailList = mDetailList;
        this.context = context;
    }

    // Create the basic adapter extending from RecyclerView.Adapter
// Note that we specify the custom ViewHolder which gives us access to our views
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView post_user;
        public TextView post_comment;
        public TextView post_date;
        public RatingBar rating;
        public ImageButton like;
        public TextView num_likes;

        private Switch show_image;
        private ImageView image;
        private ImageView imageTwo;
        private ImageView imageThree;
        private ImageView imageFour;

        // The likes node of the review last bound here and its two listeners, removed before the
        // holder is bound again.
        private DatabaseReference likesRef;
        private ValueEventListener thumbListener, countListener;

        public DetailViewHolder(View view) {
            super(view);

            post_user = (TextView) itemView.findViewById(R.id.post_user);
            post_comment = (TextView) itemView.findViewById(R.id.post_comment);
            post_date = (TextView) itemView.findViewById(R.id.post_date);
            rating = (RatingBar) itemView.findViewById(R.id.rating);

            like = (ImageButton) itemView.findViewById(R.id.like);

            image = (ImageView) itemView.findViewById(R.id.image);
            imageTwo = (ImageView) itemView.findViewById(R.id.post_image_two);
            imageThree = (ImageView) itemView.findViewById(R.id.post_image_three);
            imageFour = (ImageView) itemView.findViewById(R.id.post_image_four);

            show_image = (Switch) itemView.findViewById(R.id.show_image);

            num_likes = (TextView) itemView.findViewById(R.id.post_num_likes);

            // Every holder created is registered and none is ever removed, so the list grows with
            // the number of holders RecyclerView inflates, not with the number of items.
            mHolders.add(this);
        }

        /**
         * Detaches both listeners from the node this holder was last bound to; before the first
         * bind likesRef is null and nothing happens.
         */
        private void removeLikeListeners() {
            if (likesRef != null) {
                likesRef.removeEventListener(thumbListener);
                likesRef.removeEventListener(countListener);
            }
        }
    }

    /** Removes the likes listeners of every row; called when the screen is destroyed. */
    public void removeLikeListeners() {
        // Holders that were never bound are skipped inside, because their likesRef is still null.
        for (DetailViewHolder holder : mHolders) {
            holder.removeLikeListeners();
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_row, parent, false);


        // Rebuilt each time a holder is created; keepSynced(true) makes the client keep a synced
        // local copy of the whole Likes node.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
        mDatabaseLike.keepSynced(true);


        mAuth = FirebaseAuth.getInstance();

        // Read again on every holder creation, so a later sign-in reaches only the holders created
        // after it.
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {

            mCurrentUserId = user.getUid();
        }


        return new DetailViewHolder(v);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final DetailViewHolder viewHolder, int position){


        // name and uid select this review's likes node below; any of the four image URLs may be
        // null.
        final Detail d = mDetailList.get(position);
        float rating = d.getRating();
        final String user = d.getUsername();
        final String comment = d.getComment();
        final String date = d.getDate();
        final String uid = d.getUid();
        final String name = d.getName();
        final String image_review = d.getImage_review();
        final String image_review_two = d.getImage_review_two();
        final String image_review_three = d.getImage_review_three();
        final String image_review_four= d.getImage_review_four();




        // The switch is offered only when a main image URL exists, since the photos are reached
        // only through it.
        if (image_review != null){

            viewHolder.show_image.setVisibility(View.VISIBLE);

        }else{

            viewHolder.show_image.setVisibility(View.GONE);
        }



        //if the switch is on, show the main review image.
        if (viewHolder.show_image.isChecked()){


            // A recycled holder keeps its switch state, so a row bound while the switch is on
            // shows this review's images without a toggle and hides the views it has none for.
            Picasso.with(context).load(image_review).resize(300, 300).into(viewHolder.image);
            viewHolder.image.setVisibility(image_review != null ? View.VISIBLE : View.GONE);
            Picasso.with(context).load(image_review_two).resize(300, 300).into(viewHolder.imageTwo);
            viewHolder.imageTwo.setVisibility(image_review_two != null ? View.VISIBLE : View.GONE);
            Picasso.with(context).load(image_review_three).resize(300, 300).into(viewHolder.imageThree);
            viewHolder.imageThree.setVisibility(image_review_three != null ? View.VISIBLE : View.GONE);
            Picasso.with(context).load(image_review_four).resize(300, 300).into(viewHolder.imageFour);
            viewHolder.imageFour.setVisibility(image_review_four != null ? View.VISIBLE : View.GONE);

        }



        // Replaced on every bind, so a recycled row opens the photos of the review it now shows;
        // PhotoActivity receives all four URLs, nulls included.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(v.getContext(), PhotoActivity.class);
                photoIntent.putExtra("image_main", image_review);
                photoIntent.putExtra("image_two", image_review_two);
                photoIntent.putExtra("image_three", image_review_three);
                photoIntent.putExtra("image_four", image_review_four);
                v.getContext().startActivity(photoIntent);
            }
        });

        viewHolder.post_user.setText(user);
        viewHolder.post_comment.setText(comment);
        viewHolder.rating.setRating(rating);
        viewHolder.post_date.setText(date);


        // The checked state was read above, before this listener is set; replacing the listener on
        // each bind makes a toggle use this review's URLs rather than those of the row's earlier
        // item.
        viewHolder.show_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                switch (buttonView.getId()) {

                    case R.id.show_image:
                        if (isChecked) {


                            // The main view is shown unconditionally, the other three only when
                            // their URL is set; views for missing URLs keep whatever visibility
                            // they had.
                            viewHolder.image.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(image_review).resize(300, 300).into(viewHolder.image);

                            if (image_review_two != null) {
                                viewHolder.imageTwo.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(image_review_two).resize(300, 300).into(viewHolder.imageTwo);

                            }

                            if (image_review_three != null) {
                                viewHolder.imageThree.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(image_review_three).resize(300, 300).into(viewHolder.imageThree);

                            }

                            if (image_review_four != null) {
                                viewHolder.imageFour.setVisibility(View.VISIBLE);
                                Picasso.with(context).load(image_review_four).resize(300, 300).into(viewHolder.imageFour);

                            }

                        } else {

                            // Switching off hides all four views, whether or not they held images.
                            viewHolder.image.setVisibility(View.GONE);
                            viewHolder.imageFour.setVisibility(View.GONE);
                            viewHolder.imageThree.setVisibility(View.GONE);
                            viewHolder.imageTwo.setVisibility(View.GONE);
                        }

                        break;

                }

            }
        });


        // Must run before likesRef is replaced; otherwise the listeners of the row's previous
        // review would stay on the old node and keep writing into this recycled row.
        viewHolder.removeLikeListeners();
        // For a review with name N and uid U the node is Likes/N/U, and its children are the ids
        // of the users who liked it.
        viewHolder.likesRef = mDatabaseLike.child(name).child(uid);

        // addValueEventListener returns the listener it was given, which is stored so exactly this
        // one can be removed later; it fires once with the current value and again on every
        // change.
        viewHolder.thumbListener = viewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // A child keyed by the current user's id means this user has liked the review.
                if (dataSnapshot.hasChild(mCurrentUserId)) {


                    viewHolder.like.setImageResource(R.drawable.ic_thumb_up_red_24dp);


                } else {

                    viewHolder.like.setImageResource(R.drawable.ic_thumb_up_grey_24dp);

                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        viewHolder.countListener = viewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // There is one child per liking user, so the child count is the like count: three
                // ids under the node show "3", and a missing node shows "0".
                viewHolder.num_likes.setText(Long.toString(dataSnapshot.getChildrenCount()));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the likes once per tap; the flag limits the tap to one write.
                mLike = true;

                // Reads the entire Likes node, not just this review's node, then looks down to
                // name/uid inside the snapshot.
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The flag is shared by all rows. If two taps land before either read
                        // returns, both set it to true; the first read to arrive writes and clears
                        // it, and the second read then does nothing.
                        if (mLike) {


                            // Toggle: an existing entry for the current user is removed, otherwise
                            // "like" is written under the user's id; the live listeners above then
                            // update the thumb and the count.
                            if (dataSnapshot.child(name).child(uid).hasChild(mCurrentUserId)) {

                                mDatabaseLike.child(name).child(uid).child(mCurrentUserId).removeValue();


                                mLike = false;

                            } else {

                                mDatabaseLike.child(name).child(uid).child(mCurrentUserId).setValue("like");


                                mLike = false;

                            }
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }
        });



    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // Follows the shared list's size, so the list's owner must notify the adapter after
        // changing it.
        return mDetailList.size();
    }

}
