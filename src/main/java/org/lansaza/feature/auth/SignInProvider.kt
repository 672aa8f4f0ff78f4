package org.lansaza.feature.auth

import android.content.Intent
import androidx.annotation.DrawableRes

/**
 * A sign in provider allows to start a sign in request and handle its result
 * behind a generic interface
 */
interface SignInProvider {

    @get:DrawableRes
    val iconRes: Int

    /**
     * The intent must be launched for a result, and that result passed to handleSignInResult.
     */
    fun getSignInIntent(): Intent

    /**
     * onComplete receives the outcome of the sign-out.
     */
    fun signOut(onComplete: (Result<Unit>) -> Unit)

    fun handleSignInResult(data: Intent?, onComplete: (Result<AuthUser>) -> Unit)
}
