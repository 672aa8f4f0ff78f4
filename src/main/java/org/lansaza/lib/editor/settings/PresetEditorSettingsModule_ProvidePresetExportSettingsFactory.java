/*
 * Supplies PresetEditorSettings for dependency injection by passing a Context from the injected
 * provider to PresetEditorSettingsModule.INSTANCE. Each get() call asks the module again. The
 * Singleton scope metadata indicates that any reuse of one instance is handled by the component
 * holding this factory, not by the factory.
 */
package org.lansaza.lib.editor.settings;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import org.lansaza.lib.editor.PresetEditorSettings;

/**
 * A {@link Factory} for creating {@link PresetEditorSettings} instances.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PresetEditorSettingsModule_ProvidePresetExportSettingsFactory implements Factory<PresetEditorSettings> {
  // The Context is taken from the provider on each get(), not once in the constructor.
  private final Provider<Context> contextProvider;

  public PresetEditorSettingsModule_ProvidePresetExportSettingsFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PresetEditorSettings get() {
    return providePresetExportSettings(contextProvider.get());
  }

  // The static create method is an alternative to the constructor and takes the same provider.
  public static PresetEditorSettingsModule_ProvidePresetExportSettingsFactory create(
      Provider<Context> contextProvider) {
    return new PresetEditorSettingsModule_ProvidePresetExportSettingsFactory(contextProvider);
  }

  public static PresetEditorSettings providePresetExportSettings(Context context) {
    // The result from PresetEditorSettingsModule.INSTANCE is passed through
    // Preconditions.checkNotNullFromProvides before it is returned.
    return Preconditions.checkNotNullFromProvides(PresetEditorSettingsModule.INSTANCE.providePresetExportSettings(context));
  }
}
