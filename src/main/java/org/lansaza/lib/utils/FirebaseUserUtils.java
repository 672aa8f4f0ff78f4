package org.lansaza.lib.utils;

/**
 * Stand-in for the sign-in service's user checks (the sign-in service is not part of this
 * build): no user is ever signed in.
 */
public final class FirebaseUserUtils {

    private FirebaseUserUtils() {
    }

    /**
     * @return true when the signed-in user has this e-mail address; always false here, since
     * nobody is signed in
     */
    public static boolean isCurrentUserEmail(String email) {
        return false;
    }
}
