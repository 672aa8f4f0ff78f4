/*
 * Binds AuthBackend app-wide with Hilt, so every injection point shares one FirebaseAuthBackend
 * instance.
 */
package org.lansaza.feature.auth

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AuthBackendModule {

    @Provides
    @Singleton
    fun provideAuthBackend(): AuthBackend = FirebaseAuthBackend()

}
