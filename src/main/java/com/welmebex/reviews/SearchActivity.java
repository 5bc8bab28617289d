/*
 * Searches the "Reviews" node for the text passed in the "category" extra and fills two two-column
 * grids with the matches. One single read of the whole node scans its child keys
 * case-insensitively. For each key that contains the text, it attaches a child listener for
 * reviews whose company_name equals that key, and those results go to the second grid. A second
 * single read, once it completes, attaches a listener for reviews whose category equals the text
 * exactly, which fills the first grid. Each child listener is stored in mListeners so onDestroy
 * can detach it.
 */
package com.welmebex.reviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the reviews under "Reviews" that match the "category" extra, by category field in one grid
 * and by key text in the other.
 */
public class SearchActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * mQuery holds the category query and mQueryTwo the most recent company_name query; each is
     * also its own key in mListeners.
     */
    private Query mQuery, mQueryTwo, mQueryThree, mQueryFour;
    private EmptyRecyclerView mRecycler, mRecyclerTwo;
    private DatabaseReference mRootRef;
    private HomeAdapter mAdapter, mAdapterTwo;
    /**
     * Backing lists for the two grids: homeList gets category matches and homeListTwo company_name
     * matches. Both only grow, since no callback removes entries.
     */
    private final List<HomeClass> homeList = new ArrayList<>(), homeListTwo = new ArrayList<>();
    /**
     * Maps each attached query to its child listener; it is filled from the single-read callbacks
     * and read only in onDestroy to detach them.
     */
    private final Map<Query, ChildEventListener> mListeners = new HashMap<>();
    private FirebaseAuth mAuth;
    private Context context;
    private TextView empty, title, titleTwo;
    private String category;
    private GridLayoutManager mGridLayout, mGridLayoutTwo;
    private String mCurrentUserId;
    /**
     * Last review added to each grid, from for homeList and fromTwo for homeListTwo; both stay
     * null until a child callback delivers a non-null value.
     */
    private HomeClass from, fromTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mToolbar = (Toolbar) findViewById(R.id.add_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Search Results");
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SearchActivity.this, AddActivity.class);
                startActivity(intent);
            }
        });

        // The caller must supply a "category" extra. It is reassigned below to each matched key;
        // the category query runs with the typed text.
        category = getIntent().getExtras().getString("category");

        // Every query here runs against this node, and its direct child keys are what the key
        // search compares.
        mRootRef = FirebaseDatabase.getInstance().getReference().child("Reviews");
        mQueryThree = mRootRef.orderByChild("category");
        mQueryFour = mRootRef.orderByChild("company_name");

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
        }

        title = (TextView) findViewById(R.id.title);
        titleTwo = (TextView) findViewById(R.id.titleTwo);
        mRecycler = (EmptyRecyclerView) findViewById(R.id.filter_list);
        mRecyclerTwo = (EmptyRecyclerView) findViewById(R.id.review_list);
        // Each grid needs its own layout manager because a RecyclerView cannot share one; both lay
        // items out in 2 columns.
        mGridLayout = new GridLayoutManager(getApplication(), 2);
        mGridLayoutTwo = new GridLayoutManager(getApplication(), 2);
        mRecycler.setLayoutManager(mGridLayout);
        mRecyclerTwo.setLayoutManager(mGridLayoutTwo);

        View emptyView = findViewById(R.id.todo_list_empty_view);
        mRecycler.setEmptyView(emptyView);
        mRecyclerTwo.setEmptyView(emptyView);

        empty = (TextView) findViewById(R.id.empty);

        // The first grid lists the category matches, the second the name matches.
        mAdapter = new HomeAdapter(homeList, getApplicationContext());
        mAdapterTwo = new HomeAdapter(homeListTwo, getApplicationContext());
        mRecycler.setAdapter(mAdapter);
        mRecyclerTwo.setAdapter(mAdapterTwo);

        // The matches are read once; the listeners below then add new matching reviews.
        homeList.clear();

        // match reviews whose key contains the search text
        final String searchText = category;
        // getChildren yields the direct children of Reviews, so the text is compared with each
        // child's own key, not with any field inside it.
        mRootRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    String key = snap.getKey();

                    // Both sides are uppercased, so case is ignored: text "ab" matches key "xAbY"
                    // because "XABY" contains "AB".
                    if (key.toUpperCase().contains(searchText.toUpperCase())) {
                        // The matched key becomes the equalTo value of the company_name query,
                        // while searchText keeps the original text for the category query.
                        category = key;
                        Log.d("SearchActivity", "keys: " + category);

                        // One listener for each matched key, removed in onDestroy.
                        mQueryTwo = mRootRef.orderByChild("company_name").equalTo(category);
                        // addChildEventListener returns the listener passed to it, so the map
                        // stores the exact object that onDestroy must remove.
                        mListeners.put(mQueryTwo, mQueryTwo.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                // Fires once for each existing match when attached and again for
                                // each later one; getValue returns null for a snapshot with no
                                // value, which the check skips.
                                fromTwo = dataSnapshot.getValue(HomeClass.class);

                                if (fromTwo != null) {
                                    homeListTwo.add(fromTwo);
                                    mAdapterTwo.notifyDataSetChanged();
                                    // The second grid's heading appears once it holds at least one
                                    // review.
                                    titleTwo.setVisibility(View.VISIBLE);
                                }

                            }

                            // Edits, removals and moves are ignored, so the grid keeps the data as
                            // first received.
                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            // A cancelled or refused query leaves the second grid as it is, with
                            // no message.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }));
                    }
                    // Runs for every child, matched or not, logging the last matched key or,
                    // before any match, the original text.
                    Log.d("SearchActivity", "keys: " + category);
                }
            }

            // If this read fails, no company_name listeners are attached and the second grid stays
            // empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // match reviews by category
        mRootRef.addListenerForSingleValueEvent(new ValueEventListener() {
            // The snapshot itself is not read; this callback only delays attaching the category
            // listener until the read of Reviews returns.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Exact, case-sensitive match on the category field using the original text, not
                // the last matched key.
                mQuery = mRootRef.orderByChild("category").equalTo(searchText);

                mListeners.put(mQuery, mQuery.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // Same handling as the second grid: each non-null review is appended to
                        // homeList and the first heading is shown.
                        from = dataSnapshot.getValue(HomeClass.class);

                        if (from != null) {
                            homeList.add(from);
                            mAdapter.notifyDataSetChanged();
                            title.setVisibility(View.VISIBLE);
                        }

                    }

                    // As with the second grid, later edits, removals and moves leave the first
                    // grid unchanged.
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

                    }
                }));

            }

            // If this read fails, the category listener is never attached.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // from and fromTwo are only assigned inside the callbacks above, and nothing later changes
        // this text, so it reflects only what had arrived when onCreate reached this point.
        if (from == null && fromTwo == null) {
            empty.setText(R.string.no_results_found);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every listener recorded in mListeners; the single-read listeners need no
        // removal because Firebase drops them after they fire once.
        for (Map.Entry<Query, ChildEventListener> listener : mListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        super.onDestroy();
    }
}
