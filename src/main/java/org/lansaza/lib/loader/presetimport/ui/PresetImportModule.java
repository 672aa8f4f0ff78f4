package org.lansaza.lib.loader.presetimport.ui;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingElement;
import component.ActivityRetainedComponent;
import component.ViewModelComponent;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import di.Binds;
import di.Module;
import di.Provides;
import multibinding.ClassKey;
import multibinding.IntoMap;

@OriginatingElement(
    topLevelClass = PresetImportViewModel.class
)
public final class PresetImportModule {
  private PresetImportModule() {
  }

  /**
   * Adds the view model to the Hilt view-model map under its class key, so Hilt's factory can
   * create it.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class ViewModelBindingModule {
    private ViewModelBindingModule() {
    }

    @IntoMap
    @ClassKey(PresetImportViewModel.class)
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(PresetImportViewModel viewModel);
  }

  /**
   * Registers the class key in the set of Hilt-enabled view models. This key set lives in the
   * activity-retained component, separate from the map.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class ViewModelKeySetModule {
    private ViewModelKeySetModule() {
    }

    @IntoMap
    @ClassKey(PresetImportViewModel.class)
    @Provides
    @HiltViewModelMap.KeySet
    public static boolean provideHiltEnabled() {
      return true;
    }
  }
}
