// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a
// credential of a sign-in provider.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Concrete here; Firebase's AuthCredential is abstract.
 */
public class AuthCredential {

    private final String provider;

    AuthCredential(@NonNull String provider) {
        this.provider = provider;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }
}
