/*
 * Hilt modules that register PresetImportViewModel: one binds it into the HiltViewModelMap under
 * its class key inside ViewModelComponent, and the other adds that class key with the value true
 * to the KeySet map in ActivityRetainedComponent, marking the class as a view model Hilt can
 * create.
 */
package org.lansaza.lib.loader.presetimport.ui;

import androidx.lifecycle.ViewModel;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@OriginatingElement(
    topLevelClass = PresetImportViewModel.class
)
public final class PresetImportModule {
  /**
   * Private constructors stop instantiation; Dagger reads only the annotated members.
   */
  private PresetImportModule() {
  }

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
