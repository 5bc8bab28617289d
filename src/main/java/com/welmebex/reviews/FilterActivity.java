/*
 * Lists, in a two-column grid, the places under Reviews whose category child equals the category
 * extra, which is also the toolbar title. A child listener on that query appends each match to
 * homeList and notifies HomeAdapter. EmptyRecyclerView shows the empty view until the adapter has
 * rows. The listener is kept so onDestroy can detach it, and the button opens AddActivity.
 */
package com.welmebex.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the reviews under "Reviews" whose category is the "category" extra.
 */
public class FilterActivity extends AppCompatActivity {

    private EmptyRecyclerView mRecycler;
    private HomeAdapter mAdapter;
    /**
     * Only onChildAdded fills this list, one HomeClass per matching child, in the order the
     * children arrive.
     */
    private final List<HomeClass> homeList = new ArrayList<>();
    private Query mQuery;
    private ChildEventListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        String category = getIntent().getExtras().getString("category");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.add_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(category);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FilterActivity.this, AddActivity.class);
                startActivity(intent);
            }
        });

        mRecycler = (EmptyRecyclerView) findViewById(R.id.category_list);
        mRecycler.setLayoutManager(new GridLayoutManager(getApplication(), 2));
        // The empty view is set first. setAdapter then checks the count, so with no rows yet it is
        // shown, and the observer checks again on each notifyDataSetChanged.
        mRecycler.setEmptyView(findViewById(R.id.todo_list_empty_view));

        mAdapter = new HomeAdapter(homeList, getApplicationContext());
        mRecycler.setAdapter(mAdapter);

        // This is an exact match on the category child: with category Hotels, a place stored with
        // category Hotels is listed but one stored with hotels is not.
        mQuery = FirebaseDatabase.getInstance().getReference().child("Reviews").orderByChild("category").equalTo(category);
        // addChildEventListener returns the listener it was given, and it is kept so onDestroy
        // removes this same one.
        mListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Called once for each match already stored when the listener attaches, then for
                // each match added later. Each snapshot maps onto HomeClass by field name.
                homeList.add(dataSnapshot.getValue(HomeClass.class));
                mAdapter.notifyDataSetChanged();
            }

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
                // A refused or failed read only shows a toast, and the list keeps what it already
                // has.
                Toast.makeText(FilterActivity.this, "Could not load the ratings", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detached before the activity goes, so no later match is appended to this screen's list.
        mQuery.removeEventListener(mListener);
        super.onDestroy();
    }
}
