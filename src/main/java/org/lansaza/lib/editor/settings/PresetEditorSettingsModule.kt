/*
 * A Hilt module that provides PresetEditorSettings in the singleton component. It builds the
 * settings through getInstance with the application context, and @Singleton makes every injection
 * point receive the same instance.
 */
package org.lansaza.lib.editor.settings

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.lansaza.lib.editor.PresetEditorSettings

/**
 * Provides the editor settings that the export screen reads and writes.
 */
@Module
@InstallIn(SingletonComponent::class)
object PresetEditorSettingsModule {

    @Provides
    @Singleton
    fun providePresetExportSettings(@ApplicationContext context: Context): PresetEditorSettings =
        PresetEditorSettings.getInstance(context)
}
