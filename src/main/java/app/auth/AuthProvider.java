package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import markers.ApiMarker;

/**
 * Base api for accessing a user authentication provider.
 *
 */
@ApiMarker
public interface AuthProvider {

    /**
     * Retrieves a token
     *
     * @param forceRefresh True to force the request to retrieve a new token
     * @return a task for the token
     */
    @ApiMarker
    @NonNull
    Task<GetTokenResult> fetchToken(boolean forceRefresh);

    /**
     * Returns the user id.
     *
     * @return the user id, or null.
     */
    @ApiMarker
    @Nullable
    String getUid();

}
