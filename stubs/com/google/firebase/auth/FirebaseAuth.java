// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves. There is
// no sign-in service behind it: nobody is signed in, and a sign-in with a credential fails, unless a
// test's own call to signInForTest signs a user in.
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
        return INSTANCE;
    }

    /** Returns the signed-in user, or null when nobody is signed in. */
    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails: there is no sign-in service to check the credential. */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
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
