/*
 * Provides one GoogleSignInProvider per activity through Hilt; the activity context is cast to
 * Activity because the provider needs one for its sign-in client and resource strings.
 */
package org.lansaza.feature.auth

import android.app.Activity
import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ActivityContext
import dagger.hilt.android.scopes.ActivityScoped

@Module
@InstallIn(ActivityComponent::class)
object SignInProviderModule {

    @Provides
    @ActivityScoped
    fun provideSignInProvider(@ActivityContext context: Context, authBackend: AuthBackend): SignInProvider {
        return GoogleSignInProvider(authBackend, context as Activity)
    }

}
