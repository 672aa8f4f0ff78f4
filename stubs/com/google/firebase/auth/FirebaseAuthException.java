// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a failed auth call.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Extends Exception here; Firebase's extends FirebaseException.
 */
public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
