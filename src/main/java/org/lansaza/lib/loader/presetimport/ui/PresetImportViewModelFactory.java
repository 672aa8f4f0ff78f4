/*
 * Dagger factory for PresetImportViewModel: it keeps providers for the application, DebugConfig
 * and AppSettings, and each get pulls one value from each provider and constructs a new view
 * model.
 */
package org.lansaza.lib.loader.presetimport.ui;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.inject.Provider;

import org.lansaza.config.AppSettings;
import org.lansaza.config.DebugConfig;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PresetImportViewModelFactory implements Factory<PresetImportViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<DebugConfig> configProvider;

  private final Provider<AppSettings> settingsProvider;

  public PresetImportViewModelFactory(Provider<Application> appProvider,
      Provider<DebugConfig> configProvider, Provider<AppSettings> settingsProvider) {
    this.appProvider = appProvider;
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PresetImportViewModel get() {
    // Providers are queried at each call, not at construction, in the order the view model
    // constructor takes them.
    return newInstance(appProvider.get(), configProvider.get(), settingsProvider.get());
  }

  /**
   * Static entry point matching the public constructor.
   */
  public static PresetImportViewModelFactory create(Provider<Application> appProvider,
      Provider<DebugConfig> configProvider, Provider<AppSettings> settingsProvider) {
    return new PresetImportViewModelFactory(appProvider, configProvider, settingsProvider);
  }

  /**
   * Builds the view model directly when the caller already holds all three dependencies.
   */
  public static PresetImportViewModel newInstance(Application app, DebugConfig config,
      AppSettings settings) {
    return new PresetImportViewModel(app, config, settings);
  }
}
