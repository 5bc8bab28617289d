/*
 * Handles sign-in, registration and password reset mail with FirebaseAuth, all from one form of
 * name, email and password. Each action reads and checks its own fields, showing a toast and
 * returning early when a required one is empty. It then starts an asynchronous auth task whose
 * completion either moves on or shows the error message. Sign-in and registration both end in
 * openMain. A sent reset mail opens ResetReplyActivity and leaves this screen in place.
 */
package com.welmebex.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

//sign in, register or ask for a password reset mail
public class StartActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText name, email, password;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mToolbar = (Toolbar) findViewById(R.id.start_app_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Sign In");
        }

        mAuth = FirebaseAuth.getInstance();

        name = (EditText) findViewById(R.id.start_name);
        email = (EditText) findViewById(R.id.start_email);
        password = (EditText) findViewById(R.id.start_password);

        findViewById(R.id.start_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        findViewById(R.id.start_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        findViewById(R.id.start_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgot();
            }
        });
    }

    private void login() {
        final String mEmail = email.getText().toString().trim();
        // Unlike the email, the password is not trimmed: spaces are part of it, so "secret1 " and
        // "secret1" are different passwords.
        final String mPassword = password.getText().toString();

        // An email made only of spaces is empty after trim and stops here. A password of spaces is
        // not empty and goes on to the sign-in.
        if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }

        // The completion listener runs later on the main thread, so it can show toasts and start
        // activities.
        mAuth.signInWithEmailAndPassword(mEmail, mPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    openMain();
                } else {
                    Toast.makeText(StartActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void register() {
        final String mName = name.getText().toString().trim();
        final String mEmail = email.getText().toString().trim();
        final String mPassword = password.getText().toString();

        // The name is required only here; sign-in and reset ignore that field.
        if (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, "Please enter your name, email and password", Toast.LENGTH_SHORT).show();
            return;
        }

        // A successful createUser also signs the new user in, which is why getCurrentUser in the
        // listener returns the new account.
        mAuth.createUserWithEmailAndPassword(mEmail, mPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    // AddActivity and ReviewActivity read the reviewer's name and email from here
                    DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("Users")
                            .child(mAuth.getCurrentUser().getUid());
                    // Stored at Users/<uid>/name and Users/<uid>/email as two writes, and openMain
                    // follows without waiting for them to complete.
                    user.child("name").setValue(mName);
                    user.child("email").setValue(mEmail);
                    openMain();
                } else {
                    Toast.makeText(StartActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void forgot() {
        final String mEmail = email.getText().toString().trim();

        if (TextUtils.isEmpty(mEmail)) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
            return;
        }

        mAuth.sendPasswordResetEmail(mEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // This screen is not finished, so Back from the reply screen returns here.
                    startActivity(new Intent(StartActivity.this, ResetReplyActivity.class));
                } else {
                    Toast.makeText(StartActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void openMain() {
        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity leaves the
        // app instead of coming back to sign-in.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
