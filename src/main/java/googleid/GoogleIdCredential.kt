/*
 * Builds the Credential Manager option that asks for a Google ID token, and rebuilds one from a
 * Bundle. The request data and the candidate query data are both bundles that createBundle makes
 * from the same three values. fromBundle reads those same keys back, so a bundle written by
 * createBundle round-trips into the same client ID, filter and nonce. Builder only collects the
 * optional filter and nonce before calling the constructor, which rejects an empty client ID.
 */
package googleid

import android.os.Bundle
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.credentials.GetCustomCredentialOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException as GoogleIdException

/** Request option for a Google ID token credential. */
class GoogleIdCredential(
  @NonNull val serverClientId: String,
  @get:Nullable val hostedDomainFilter: String?,
  @get:Nullable val nonce: String?,
) : GetCustomCredentialOption(
    /* type = */
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    /* data = */
    createBundle(
        serverClientId,
        hostedDomainFilter,
        nonce,
        true,
    ),
    /* candidateQueryData = */
    createBundle(
        serverClientId,
        hostedDomainFilter,
        nonce,
        true,
    ),
    /* isSystemProviderRequired = */
    true,
    /* isAutoSelectAllowed = */
    true,
) {
  /**
   * The superclass constructor arguments are evaluated first, so both bundles already exist when
   * an empty client ID is rejected here with an IllegalArgumentException.
   */
  init {
    require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
  }

  /** Builder for [GoogleIdCredential]. */
  class Builder(
    @NonNull
    private val serverClientId: String,
  ) {
    /**
     * Both stay null unless set. createBundle then stores null under their keys, and fromBundle
     * reads that back as null.
     */
    private var hostedDomainFilter: String? = null
    private var nonce: String? = null

    /**
     * Sets the hosted domain filter.
     */
    fun setHostedDomainFilter(
      @NonNull hostedDomainFilter: String,
    ): Builder = apply { this.hostedDomainFilter = hostedDomainFilter }

    /**
     * Sets the nonce to use when generating a Google ID token credential.
     *
     * @param nonce a random string that should be used only once
     */
    fun setNonce(
      nonce: String?,
    ): Builder = apply { this.nonce = nonce }

    /** Creates a [GoogleIdCredential]. */
    fun build(): GoogleIdCredential = GoogleIdCredential(serverClientId, hostedDomainFilter, nonce)
  }

  companion object {
    /**
     * Creates the request data in a [Bundle] with the provided information.
     *
     * @param serverClientId your server’s OAuth 2.0 Web client ID
     * @param hostedDomainFilter specifying a G Suite hosted domain to restrict to during credential
     *   retrieval
     * @param nonce a cryptographic nonce to send with the ID token
     * @param autoSelectEnabled ignored; the bundle always marks the ID token as eligible for
     *   Credential Manager's automatic in-your-app credential retrieval
     * @return the request data in a [Bundle]
     */
    @JvmStatic
    fun createBundle(
      @NonNull serverClientId: String,
      hostedDomainFilter: String?,
      nonce: String?,
      autoSelectEnabled: Boolean,
    ) = Bundle().apply {
      putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
      putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", nonce)
      putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", hostedDomainFilter)
      putBoolean("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED", true)
      // Tags the request as the sign-in-with-Google subtype. fromBundle reads neither this key nor
      // the auto-select flag back.
      putString(
              "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE",
              "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL",
      )
    }

    /**
     * Creates a [GoogleIdCredential] from a [Bundle].
     *
     * @throws GoogleIdException If the bundle is not a valid [GoogleIdCredential]
     * @return The [GoogleIdCredential] created from the [Bundle]
     */
    @JvmStatic
    @Throws(GoogleIdException::class)
    fun fromBundle(
      @NonNull data: Bundle,
    ) = try {
      // A missing client ID makes !! throw, and an empty one makes the constructor's require
      // throw. The catch below rethrows either as GoogleIdException, wrapping the original
      // exception.
      val serverClientId =
              data.getString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID")!!
      val nonce = data.getString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE")
      val hostedDomainFilter =
              data.getString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER")
      GoogleIdCredential(serverClientId, hostedDomainFilter, nonce)
    } catch (e: Exception) {
      throw GoogleIdException(e)
    }
  }
}
