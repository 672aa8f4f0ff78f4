/*
 * Reads Firebase's signed-in user on every access and maps it to AuthUser, turning a missing
 * display name or email into an empty string.
 */
package org.lansaza.feature.auth

import com.google.firebase.auth.FirebaseAuth
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

/**
 * An auth backend implementation that uses Firebase
 */
internal class FirebaseAuthBackend : AuthBackend {

    override val currentUser: AuthUser?
        get() {
            var authUser: AuthUser? = null
            try {
                FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
                    authUser = AuthUser(
                            userId = firebaseUser.uid,
                            displayName = firebaseUser.displayName.orEmpty(),
                            email = firebaseUser.email.orEmpty(),
                    )
                }
            } catch (e: Exception) {
                // Any failure is logged and yields null, so callers see the same result as when
                // nobody is signed in.
                AppLog.warn(logTag, "Unable to get current logged in user")
            }
            return authUser
        }

}
