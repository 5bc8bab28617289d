/*
 * Hosts the Home and Categories tabs, putting a new HomeFragment or CategoryFragment into
 * main_container on each tab tap, and Home on first creation. An auth state listener, active only
 * between onStart and onStop, opens StartActivity and finishes this screen once no user is signed
 * in.
 */
package com.welmebex.reviews;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

//launcher: the Home and Categories tabs; a signed-out user is sent to StartActivity
public class MainActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.main_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }

        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new HomeFragment());
            }
        });

        findViewById(R.id.tab_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new CategoryFragment());
            }
        });

        // This runs only on first creation. When the activity is recreated, the fragment manager
        // restores the tab that was showing.
        if (savedInstanceState == null) {
            showTab(new HomeFragment());
        }

        mAuth = FirebaseAuth.getInstance();

        // Log out in either tab's menu only signs out; this listener then leaves for StartActivity.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Firebase calls this once on registration and again on each sign-in or sign-out,
                // so a signed-out user leaves as soon as the screen starts.
                if (firebaseAuth.getCurrentUser() == null) {

                    Intent startIntent = new Intent(MainActivity.this, StartActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                    finish();
                }
            }
        };
    }

    private void showTab(Fragment fragment) {
        // replace drops whatever fragment the container holds, so a tab shown again starts from a
        // new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener only acts while the screen is
        // visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }
}
