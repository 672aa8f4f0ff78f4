// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: the
// result of a sign-in.
package com.google.firebase.auth;

/**
 * Empty here; Firebase's AuthResult has getUser.
 */
public interface AuthResult {
}
