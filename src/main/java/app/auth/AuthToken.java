/*
 * Holds a single nullable token string as a value object: two instances are equal, and hash alike,
 * exactly when their token strings match, with two null tokens counting as a match.
 */
package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import markers.ApiMarker;

/**
 * Authentication token
 *
 */
@ApiMarker
public class AuthToken {

    /**
     * May be null; equals, hashCode and toString pass it to the Objects helpers rather than
     * dereferencing it.
     */
    @Nullable
    private String token;

    /**
     * Authentication token
     *
     * @param token the token value
     */
    @ApiMarker
    public AuthToken(@Nullable String token) {
        this.token = token;
    }

    /**
     * Returns the token value
     *
     * @return the token value
     */
    @Nullable
    @ApiMarker
    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so equals(null) returns false, while a subclass instance
        // can still compare equal.
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        AuthToken that = (AuthToken) obj;
        return Objects.equal(token, that.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    @NonNull
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", token)
                .toString();
    }
}
