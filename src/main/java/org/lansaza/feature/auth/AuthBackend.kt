package org.lansaza.feature.auth

/**
 * This interface defines the methods needed for authentication.
 */
interface AuthBackend {

    /**
     * Get the currently signed-in user. Returns null if not signed in
     */
    val currentUser: AuthUser?

}
