/*
 * Drives sign-in in two steps: getSignInIntent builds a Google sign-in intent asking for an ID
 * token, profile and email, and the caller passes the intent it gets back to handleSignInResult.
 * That method turns the Google account's ID token into a Firebase credential, signs into Firebase,
 * and then reads the user through authBackend. onComplete receives one Result per call, either at
 * once when an exception is thrown or later from Firebase's completion listener.
 */
package org.lansaza.feature.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import resources.R
import javax.inject.Inject
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

/**
 * An implementation of the SignInProvider using Google Sign in and Firebase
 */
internal class GoogleSignInProvider @Inject constructor(
    private val authBackend: AuthBackend,
    private val activity: Activity) : SignInProvider {

    override val iconRes: Int
        get() = R.drawable.ic_google

    private var signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .requestProfile()
            .requestEmail()
            .build()

    override fun getSignInIntent(): Intent {
        return GoogleSignIn.getClient(activity, signInOptions).signInIntent
    }

    /**
     * Signs out of Firebase and reports success at once; this method has no failure path.
     */
    override fun signOut(onComplete: (Result<Unit>) -> Unit) {
        FirebaseAuth.getInstance().signOut()
        onComplete(Result.success(Unit))
    }

    override fun handleSignInResult(data: Intent?, onComplete: (Result<AuthUser>) -> Unit) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            // getResult throws ApiException when Google sign-in did not succeed, and a null
            // account is turned into an exception, so both cases end in the catch blocks below.
            val account = task.getResult(ApiException::class.java)
                ?: throw IllegalArgumentException("Account is not valid")

            AppLog.info(logTag, "FirebaseAuthWithGoogle: " + account.id)
            val credential = GoogleAuthProvider.getCredential(account.idToken, null)
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener { firebaseResult ->
                        val authUser = if (firebaseResult.isSuccessful) {
                            // Even after a successful Firebase sign-in this fails if authBackend
                            // reports no user, which includes the case where reading the user
                            // threw.
                            authBackend.currentUser?.let { Result.success(it) } ?: Result.failure(
                                    Exception(
                                            "Unable to perform login, unknown error"))
                        } else {
                            Result.failure(
                                    IllegalArgumentException("Invalid credentials"))
                        }
                        onComplete(authUser)
                    }
        } catch (e: ApiException) {
            AppLog.warnWithCause(logTag, "Unable to perform login", e)
            onComplete(Result.failure(e))
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag, "Unable to perform login", e)
            onComplete(Result.failure(e))
        }
    }
}
