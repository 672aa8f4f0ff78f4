package okhttp3

import java.io.IOException
import kotlin.jvm.JvmField
import okhttp3.internal.authenticator.JavaNetAuthenticator

interface Authenticator {
  @Throws(IOException::class)
  fun authenticate(route: Route?, response: Response): Request?

  companion object {
    /** An authenticator that knows no credentials and makes no attempt to authenticate.  */
    @JvmField
    val NONE: Authenticator = a_3()
    @JvmField
    val e: Authenticator = JavaNetAuthenticator()

    private class a_3 : Authenticator {
      // Returning null declines the challenge, so the caller receives the original unauthenticated
      // response instead of a retried request.
      override fun authenticate(route: Route?, response: Response): Request? = null
    }
  }

}
