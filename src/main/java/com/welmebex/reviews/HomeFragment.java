/*
 * Home screen that shows reviews from the Reviews node in a two-column grid, loads a larger page
 * on pull-to-refresh, and hosts the add, search, invite, nearby and logout actions. loadReviews
 * replaces the child listener with a new query sized mCurrentPage times REFRESH_LOAD and appends
 * each arriving child to homeList, which HomeAdapter holds by reference. The progress dialog and
 * refresh spinner close on the first child, on a one-shot read of the same query, or on failure.
 * Search text filters the adapter as it changes, and submitting opens SearchActivity.
 */
package com.welmebex.reviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

//Class that display the recommendations in a card design form with the image avaialable
public class HomeFragment extends Fragment {

    private EmptyRecyclerView mRecycler;
    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FloatingActionButton fab;
    private DatabaseReference mRootRef;
    private String mCurrentUserId;
    private Query mQuery;
    private ChildEventListener mListener;

    private Context context;

    private View emptyView;

    private ProgressBar mProgressBar;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Page number, starting at 1; each refresh adds one, so the query grows by REFRESH_LOAD items.
     */
    private int mCurrentPage = 1;

    private GridLayoutManager mGridLayout;

    private HomeAdapter mAdapter;

    private TextView empty;




    /**
     * Items per page: page 1 asks for 10 reviews, page 3 for 30.
     */
    private static final int REFRESH_LOAD = 10;


    /**
     * Shared with the adapter by reference, so adding to or clearing this list changes what the
     * adapter binds once it is notified.
     */
    private final List<HomeClass> homeList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        //show the add review floating button
        fab = (FloatingActionButton)v.findViewById(R.id.fab);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(getActivity(), AddActivity.class);
                startActivity(intent);

            }
        });


        //get the list variable for companies and reviews from  firebase

        mRootRef = FirebaseDatabase.getInstance().getReference().child("Reviews");
        mRootRef.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        mProgress = new ProgressDialog(getActivity());
        mRecycler = (EmptyRecyclerView)v.findViewById(R.id.review_list);

        mGridLayout = new GridLayoutManager(getActivity(), 2);



        mRecycler.setLayoutManager(mGridLayout);


        // Items are laid out from the end of the view towards the start, so the list's order
        // appears reversed on screen.
        mGridLayout.setReverseLayout(true);

        emptyView = v.findViewById(R.id.todo_list_empty_view);

        emptyView.setVisibility(View.GONE);

        mRecycler.setEmptyView(emptyView);

        mAdapter = new HomeAdapter(homeList, getContext());

        mRecycler.setHasFixedSize(false);
        empty = (TextView) v.findViewById(R.id.empty);

        mRecycler.setAdapter(mAdapter);

        //hide the floating button while scrolling, show it again when scrolling stops
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && fab.isShown()): any
                // downward scroll hides the button, and an upward scroll hides it when it is
                // shown.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button reappears whenever scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) fab.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        //Obtain a reference to the layout's SwipeRefreshLayout with findViewById
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);

        //load the first page of reviews
        loadReviews();


        //when user refresh page, loadmore reviews
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh reloads from scratch with a larger page: the list is emptied and page
                // 2 fetches the top 20, not just the next 10.
                mCurrentPage++;
                homeList.clear();
                loadReviews();

            }
        });



        return v;
    }


    private void loadReviews() {

        //display loading dialog while items are being populated
        mProgress.setTitle("Loading Ratings");
        mProgress.setMessage("Loading...");
        // Dismissed when a child arrives, or when the first read finds none.
        mProgress.show();

        // The listener of the earlier load is removed, so only this page's query adds items.
        if (mQuery != null) {
            mQuery.removeEventListener(mListener);
        }

        //query variable used to retrieve data from firebase
        mQuery = mRootRef.orderByChild("average").startAt(0.5).endAt(5.0)
                .limitToLast(mCurrentPage * REFRESH_LOAD);
        // Orders by the "average" child and keeps values from 0.5 to 5.0; limitToLast then keeps
        // the highest of those, for example the 20 highest averages on page 2. Each one arrives
        // through onChildAdded.
        mListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                //add each item to a HomeClass List variable
                HomeClass from = dataSnapshot.getValue(HomeClass.class);

                // Children are appended in arrival order, and notifyDataSetChanged rebinds the
                // whole grid for each one.
                homeList.add(from);
                mAdapter.notifyDataSetChanged();

                // The list has items now, so the empty view is hidden.
                emptyView.setVisibility(View.GONE);

                mProgress.dismiss();

                mRecycler.setVisibility(View.VISIBLE);

                //stop the refresh indicator after loading items
                mRefreshLayout.setRefreshing(false);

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
                // A failed query closes both indicators and shows a message; the list keeps
                // whatever it already held.
                mProgress.dismiss();
                mRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Could not load the ratings", Toast.LENGTH_LONG).show();
            }
        });

        // Runs after the children above, also when there are none.
        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this, a query with no matching reviews would leave the dialog and the
                // refresh spinner showing.
                mProgress.dismiss();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // mQuery is always set by this point, because onCreateView calls loadReviews.
        mQuery.removeEventListener(mListener);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.isSubmitButtonEnabled();
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting passes the text to SearchActivity as its "category" extra; returning
                // true marks the submit as handled.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("category", query);
                startActivity(intent);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                 // Each keystroke runs the adapter's filter on the current text and replaces the
                 // empty-view message with a hint.
                 mAdapter.getFilter().filter(newText);

                empty.setText("Press enter to search");


                return true;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The three checks are separate ifs, and the superclass call still runs for every item,
        // handled or not.
        if (item.getItemId() == R.id.action_logout) {


            logout();

        }

        if (item.getItemId() == R.id.action_invite) {


            invite();

        }

        if (item.getItemId() == R.id.action_near) {


            near();

        }


        return super.onOptionsItemSelected(item);
    }

    //show the maps activity
    private void near() {
        Intent intent = new Intent(getActivity(), MapsActivity.class);
        startActivity(intent);
    }

    // the user can invite other users to use the app
    private void invite() {

        // Opens the system chooser with a plain-text invitation and a subject line.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBodyText = "Now you can rate the products, companies and services that you use. Download the Rate It Zone App on Google Play Store.   https://play.google.com/store/apps/details?id=com.welmebex.reviews";

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Rate It Zone App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);

        startActivity(Intent.createChooser(sharingIntent, "Sharing Option"));
    }

    private void logout() {
        // Only signs the user out of FirebaseAuth; this method changes nothing on screen.
        mAuth.signOut();
    }

}
