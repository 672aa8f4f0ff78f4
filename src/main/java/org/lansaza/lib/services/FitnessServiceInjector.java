/*
 * Hilt entry point installed in the service component that exposes one members-injection call for
 * FitnessService instances.
 */
package org.lansaza.lib.services;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.android.components.ServiceComponent;

@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = FitnessService.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface FitnessServiceInjector {
  void injectMembers(FitnessService fitnessService);
}
