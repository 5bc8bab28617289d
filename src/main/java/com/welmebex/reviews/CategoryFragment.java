/*
 * Sets up a screen with two dropdowns and two buttons, plus an options menu. One button opens
 * FilterActivity with the chosen category text; the other parses the chosen rating text as a float
 * and opens ViewActivity with it. Both dropdowns take their entries from string-array resources.
 * Each button reads its spinner's selection only when clicked, so the spinner selection listeners
 * do no work. The menu items either sign the user out through FirebaseAuth or open a share chooser
 * with an invite message.
 */
package com.welmebex.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;

public class CategoryFragment extends Fragment {

    private Button mButton,rateButton;
    private Spinner mSpin,viewSpin;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the host never calls onCreateOptionsMenu for this fragment, so the
        // logout and invite items would not appear.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        // mAuth is only set here, so logout depends on onCreateView having run first.
        mAuth = FirebaseAuth.getInstance();

        mButton = v.findViewById(R.id.submit);
        rateButton= v.findViewById(R.id.view);

        mSpin = v.findViewById(R.id.category);
        viewSpin= v.findViewById(R.id.rating);

        // createFromResource fills the adapter with CharSequence items, which is why the click
        // handlers call toString on the selection.
        ArrayAdapter<CharSequence> catAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.Categories, android.R.layout.simple_spinner_item);
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpin.setAdapter(catAdapter);


        mSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<CharSequence> rateAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.Ratings, android.R.layout.simple_spinner_item);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewSpin.setAdapter(rateAdapter);


        viewSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs the Categories array to be non-empty; with no entries getSelectedItem
                // returns null and toString throws.
                String mCategory = mSpin.getSelectedItem().toString();
                Intent filterIntent = new Intent(v.getContext(), FilterActivity.class);
                filterIntent.putExtra("category", mCategory);

                v.getContext().startActivity(filterIntent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mRating = viewSpin.getSelectedItem().toString();
                // Every Ratings entry must be numeric text. For example, "4.5" becomes 4.5f, while
                // a non-numeric entry throws NumberFormatException here, before any activity
                // starts.
                Float rate = Float .parseFloat(mRating);
                Intent filterIntent = new Intent(v.getContext(), ViewActivity.class);
                filterIntent.putExtra("rate",rate);

                v.getContext().startActivity(filterIntent);

            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the superclass call, so the cat_menu items are added ahead
        // of anything the superclass adds.
        inflater.inflate(R.menu.cat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two checks are independent ifs with no early return, so a handled item still falls
        // through to the superclass result.
        if (item.getItemId() == R.id.action_logout) {
            logout();
        }
        if(item.getItemId() == R.id.action_invite){

            invite();
        }

        return super.onOptionsItemSelected(item);
    }

    private void invite(){
        // ACTION_SEND with a text/plain type lets any installed app that accepts shared text
        // receive the subject and body below.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBodyText = "Now you can rate the products, companies and services that you use. " +
                "Download the Rate It Zone App on Google Play Store.   " +
                "https://play.google.com/store/apps/details?id=com.welmebex.reviews";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Rate It Zone App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        // createChooser makes the system show an app picker titled "Sharing Option" each time,
        // rather than using a default app.
        startActivity(Intent.createChooser(sharingIntent, "Sharing Option"));
    }

    private void logout(){
        mAuth.signOut();
    }
}
