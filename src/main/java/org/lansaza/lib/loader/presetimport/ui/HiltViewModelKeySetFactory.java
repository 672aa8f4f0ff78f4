/*
 * Dagger factory supplying the Boolean contributed under HiltViewModelMap.KeySet for
 * PresetImportViewModel; every get reads provideHiltEnabled, which returns true.
 */
package org.lansaza.lib.loader.presetimport.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
@DaggerGenerated
public final class HiltViewModelKeySetFactory implements Factory<Boolean> {
  public static HiltViewModelKeySetFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean getKeySetValue() {
    return PresetImportModule.ViewModelKeySetModule.provideHiltEnabled();
  }

  @Override
  public Boolean get() {
    return getKeySetValue();
  }

  /**
   * Holder class makes create return one shared instance, built when the holder is first loaded.
   */
  private static final class InstanceHolder {
    private static final HiltViewModelKeySetFactory INSTANCE = new HiltViewModelKeySetFactory();
  }
}
