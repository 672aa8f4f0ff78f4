// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: makes a
// credential from a Google sign-in.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        // Ignores both tokens, which Firebase's credential carries.
        return new AuthCredential("google.com");
    }
}
