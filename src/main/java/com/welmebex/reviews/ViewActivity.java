/*
 * Shows, in a two-column grid, the reviews whose "average" falls in the rating bucket chosen by
 * the "rate" extra. onCreate maps the rate to one range query on "average" and attaches a child
 * listener that appends each matching review to the list behind the adapter. onDestroy detaches
 * that same listener. The query has to exist before the listener is attached, so the rate must be
 * one of the nine handled values.
 */
package com.welmebex.reviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Query mQuery;
    /**
     * Kept so onDestroy can remove exactly the listener registered in onCreate.
     */
    private ChildEventListener mListener;
    private EmptyRecyclerView mRecycler;
    private DatabaseReference mRootRef;
    private HomeAdapter mAdapter;
    private final List<HomeClass> homeList = new ArrayList<>();
    private FirebaseAuth mAuth;
    private Context context;
    /**
     * Bucket chosen from the "rate" extra; getFloat yields 0 when the key is absent, and 0 matches
     * no bucket.
     */
    private float rate;
    private GridLayoutManager mGridLayout;
    private String mCurrentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        mToolbar = (Toolbar) findViewById(R.id.add_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Results by Rate");
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ViewActivity.this, AddActivity.class);
                startActivity(intent);
            }
        });

        // get the rate value
        rate = getIntent().getExtras().getFloat("rate");

        mRootRef = FirebaseDatabase.getInstance().getReference().child("Reviews");

        // filter results by rate: each bucket starts just above the end of the one below, so every
        // average from 1 to 5 falls in one bucket
        if (rate == 1) {
            // Exact equality is used, and halves such as 1.5 are exact in both float and double,
            // so a rate of 1.5 equals that literal. A rate of 1 matches only an average of exactly
            // 1, and no bucket covers averages below 1.
            mQuery = mRootRef.orderByChild("average").equalTo(rate);
        } else if (rate == 1.5) {
            // Math.nextUp(1f) is the next float after 1, about 1.00000012, widened to double for
            // startAt, so this bucket holds averages above 1 up to and including 1.5.
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(1f)).endAt(1.5);
        } else if (rate == 2) {
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(1.5f)).endAt(2);
        } else if (rate == 2.5) {
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(2f)).endAt(2.5);
        } else if (rate == 3) {
            // For rate 3 the range runs from about 2.50000024 to 3: an average of 2.75 or 3 lands
            // here, while 2.5 belongs to the 2.5 bucket.
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(2.5f)).endAt(3);
        } else if (rate == 3.5) {
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(3f)).endAt(3.5);
        } else if (rate == 4) {
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(3.5f)).endAt(4);
        } else if (rate == 4.5) {
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(4f)).endAt(4.5);
        } else if (rate == 5) {
            // There is no else branch, so a rate outside these nine values leaves mQuery null and
            // attaching the listener below throws a NullPointerException.
            mQuery = mRootRef.orderByChild("average").startAt(Math.nextUp(4.5f)).endAt(5);
        }

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
        }

        mRecycler = (EmptyRecyclerView) findViewById(R.id.category_list);
        mGridLayout = new GridLayoutManager(getApplication(), 2);
        mRecycler.setLayoutManager(mGridLayout);

        View emptyView = findViewById(R.id.todo_list_empty_view);
        mRecycler.setEmptyView(emptyView);

        // The adapter is given homeList, and the listener below appends to that same list before
        // notifying the adapter.
        mAdapter = new HomeAdapter(homeList, getApplicationContext());
        mRecycler.setAdapter(mAdapter);

        // Fires once for each review already in the range, in ascending average order, and again
        // for each one added later.
        mListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each snapshot is mapped onto HomeClass and appended to the end, so the grid
                // keeps the order in which results arrive.
                HomeClass from = dataSnapshot.getValue(HomeClass.class);
                homeList.add(from);
                mAdapter.notifyDataSetChanged();
            }

            // Changes, removals and moves are not reflected, so the list only grows.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query, such as one refused by database rules, leaves the grid as it
                // is and shows this toast.
                Toast.makeText(ViewActivity.this, "Could not load the ratings", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Relies on mQuery and mListener both having been set in onCreate.
        mQuery.removeEventListener(mListener);
        super.onDestroy();
    }
}
