/*
 * Hilt module installed in the singleton component that hands out one shared instance each of
 * DebugConfig, AppSettings and WatchConfig, all built from the application context.
 */
package org.lansaza.config

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ConfigModule {

    @Provides
    @Singleton
    fun provideDebugConfig(@ApplicationContext context: Context): DebugConfig {
        // Uses the companion's get, so Hilt hands out the same instance that code calling
        // DebugConfig.get directly receives.
        return DebugConfig.get(context)
    }

    @Provides
    @Singleton
    fun providePresetConfig(@ApplicationContext context: Context): AppSettings {
        return AppSettings.get(context)
    }

    @Provides
    @Singleton
    fun provideWatchConfig(@ApplicationContext context: Context): WatchConfig {
        return WatchConfig.get(context)
    }
}
