// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (Firebase's Android SDK is not
// served by any registry reached here): a plain email/password sign-in with the accounts kept in
// memory. Task results and auth state changes arrive on the main looper.
// Test hook: FirebaseAuth.reset() forgets all accounts, the signed-in user and the listeners.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, FirebaseUser> users = new HashMap<>();   // by lower-case email
    private final Map<String, String> passwords = new HashMap<>();     // by lower-case email
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Random random = new Random();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static void reset() {
        INSTANCE.users.clear();
        INSTANCE.passwords.clear();
        INSTANCE.listeners.clear();
        INSTANCE.current = null;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void signOut() {
        setCurrent(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!EMAIL.matcher(key).matches()) return failed("The email address is badly formatted.");
        if (users.containsKey(key)) return failed("The email address is already in use by another account.");
        if (password == null || password.length() < 6) return failed("The password must be at least 6 characters long.");
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        users.put(key, new FirebaseUser(uid.toString()));
        passwords.put(key, password);
        return signedIn(users.get(key));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!EMAIL.matcher(key).matches()) return failed("The email address is badly formatted.");
        if (!users.containsKey(key)) return failed("There is no account with this email address.");
        if (!passwords.get(key).equals(password)) return failed("The password is wrong.");
        return signedIn(users.get(key));
    }

    /**
     * No email is sent: a known, well-formed address only completes the task with a null result,
     * whereas the real SDK has the server mail a reset link.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        String key = email == null ? "" : email.trim().toLowerCase();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!EMAIL.matcher(key).matches()) source.setException(new Exception("The email address is badly formatted."));
        else if (!users.containsKey(key)) source.setException(new Exception("There is no account with this email address."));
        else source.setResult(null);
        return source.getTask();
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        setCurrent(user);
        // The task is already complete when returned, unlike the real SDK, whose task completes
        // after a server round trip; its listeners still run later on the main looper.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    /**
     * Failures are plain Exception with these messages, while the real SDK fails with
     * FirebaseAuthException subclasses, so instanceof checks on those never match here.
     */
    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }

    private void setCurrent(FirebaseUser user) {
        current = user;
        for (AuthStateListener l : listeners) notifyLater(l);
    }

    // Tells the listener the state current at delivery, unless it was removed meanwhile.
    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
