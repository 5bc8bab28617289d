/*
 * Shows the reset reply layout; pressing back opens StartActivity.
 */
package com.welmebex.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ResetReplyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_reply);
    }

    /**
     * Without a super call this screen is not finished, so it stays on the back stack beneath
     * StartActivity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ResetReplyActivity.this, StartActivity.class);
        startActivity(intent);
    }
}
