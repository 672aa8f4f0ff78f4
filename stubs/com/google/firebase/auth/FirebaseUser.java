// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a signed-in user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Concrete and constructible here; Firebase's FirebaseUser is abstract.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    public FirebaseUser(@NonNull String uid, @Nullable String displayName, @Nullable String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }
}
