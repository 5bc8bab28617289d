/*
 * Covers the start screen and the launcher's routing. A signed-out launch goes to StartActivity
 * and finishes the launcher. Registering stores the name and email under Users/<uid> and opens
 * Home with HomeFragment in the main container. Login and password reset move on only for a
 * matching account, blank fields each get their own toast, and logout from either Home tab signs
 * out and returns to StartActivity. Tests that need an existing account register one and sign out
 * before opening the start screen.
 */
package com.welmebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

/** The launcher, the account screen and logging out. */
public class StartTest extends AppTestBase {

    @Test
    public void signedOutLauncherSendsToStart() {
        MainActivity main = start(MainActivity.class);
        follow(main, StartActivity.class);
        // isFinishing shows that the launcher closes itself after redirecting rather than staying
        // underneath StartActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerWritesProfileAndOpensHome() {
        StartActivity start = start(StartActivity.class);
        type(start, R.id.start_name, "Jane");
        type(start, R.id.start_email, "jane@example.com");
        type(start, R.id.start_password, "secret1");
        click(start, R.id.start_register);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Jane", value(db().child("Users").child(uid).child("name")));
        assertEquals("jane@example.com", value(db().child("Users").child(uid).child("email")));
        MainActivity main = follow(start, MainActivity.class);
        // Home opened for a signed-in user must not redirect anywhere again.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }

    @Test
    public void signInChecksPassword() {
        register("Jane", "jane@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        StartActivity start = start(StartActivity.class);
        type(start, R.id.start_email, "jane@example.com");
        type(start, R.id.start_password, "wrong12");
        click(start, R.id.start_login);
        // A wrong password leaves nobody signed in and starts nothing. The same screen then
        // retries with the right password, which must reach Home.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(start).getNextStartedActivity());

        type(start, R.id.start_password, "secret1");
        click(start, R.id.start_login);
        follow(start, MainActivity.class);
    }

    @Test
    public void forgotPasswordSendsMailAndShowsReply() {
        register("Jane", "jane@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        StartActivity start = start(StartActivity.class);
        type(start, R.id.start_email, "nobody@example.com");
        click(start, R.id.start_forgot);
        // An address with no account starts nothing; only the registered email leads to
        // ResetReplyActivity.
        assertNull(shadowOf(start).getNextStartedActivity());

        type(start, R.id.start_email, "jane@example.com");
        click(start, R.id.start_forgot);
        follow(start, ResetReplyActivity.class);
    }

    @Test
    public void emptyFieldsGetAToast() {
        StartActivity start = start(StartActivity.class);
        click(start, R.id.start_login);
        // Each button checks only its own fields: login needs email and password, register also
        // needs the name, and forgot needs only the email. Text typed earlier stays in the fields,
        // so register fails here only for the missing name.
        assertEquals("Please enter your email and password", lastToast());
        type(start, R.id.start_email, "jane@example.com");
        type(start, R.id.start_password, "secret1");
        click(start, R.id.start_register);
        assertEquals("Please enter your name, email and password", lastToast());
        type(start, R.id.start_email, "");
        click(start, R.id.start_forgot);
        assertEquals("Please enter your email", lastToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void logoutFromEitherMenuReturnsToStart() {
        register("Jane", "jane@example.com", "secret1");
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Idling lets the sign-out and the start of the next activity settle before they are
        // checked.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        follow(main, StartActivity.class);

        register("Jane2", "jane2@example.com", "secret1");
        main = start(MainActivity.class);
        // Switching to the categories tab first shows that the logout item works from that tab's
        // menu as well.
        click(main, R.id.tab_categories);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();
        follow(main, StartActivity.class);
    }
}
