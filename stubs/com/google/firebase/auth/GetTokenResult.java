// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: the
// result of a token request.
package com.google.firebase.auth;

/**
 * Empty here; Firebase's GetTokenResult has getToken.
 */
public interface GetTokenResult {
}
