/*
 * Binds FitnessProvider to an EmptyFitnessProvider built from the application context, for the
 * application-wide singleton component.
 */
package org.lansaza.feature.fitness

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object FitnessProviderModule {

    @Provides
    @Singleton
    fun provideFitnessProvider(@ApplicationContext context: Context): FitnessProvider {
        return EmptyFitnessProvider(context)
    }
}
