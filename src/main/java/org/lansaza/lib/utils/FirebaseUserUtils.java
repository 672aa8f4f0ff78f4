/*
 * Compares an address with the signed-in user's e-mail from the app's auth backend, ignoring case.
 */
package org.lansaza.lib.utils;

import android.text.TextUtils;

import org.lansaza.feature.auth.AuthBackendModule;
import org.lansaza.feature.auth.AuthUser;

/**
 * The signed-in user's checks, asked of the app's sign-in backend ({@link AuthBackendModule}).
 */
public final class FirebaseUserUtils {

    private FirebaseUserUtils() {
    }

    /**
     * @return true when a user is signed in and has this e-mail address
     */
    public static boolean isCurrentUserEmail(String email) {
        AuthUser user = AuthBackendModule.INSTANCE.provideAuthBackend().getCurrentUser();
        // No user, an empty address or a user without an e-mail all give false.
        return user != null && !TextUtils.isEmpty(email) && email.equalsIgnoreCase(user.getEmail());
    }
}
