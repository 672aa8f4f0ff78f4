// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves. There is
// no sign-in service behind it: nobody is signed in, and a sign-in with a credential fails, unless a
// test's own call to signInForTest signs a user in; a credential sign-in then answers for that user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    @Nullable
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        // Needs no FirebaseApp here; Firebase's getInstance throws IllegalStateException when the
        // default app isn't initialized.
        return INSTANCE;
    }

    /** Returns the signed-in user, or null when nobody is signed in. */
    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only for the user a test has signed in; otherwise fails: there is no sign-in service
     * to check the credential.
     */
    @NonNull
    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (currentUser != null) {
            return Tasks.forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_SERVICE_UNAVAILABLE", "No sign-in service"));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Signs the user in; for tests only. */
    public synchronized void signInForTest(@NonNull FirebaseUser user) {
        currentUser = user;
    }
}
