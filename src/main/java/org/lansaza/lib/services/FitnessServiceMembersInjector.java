/*
 * Dagger members injector that fills the fitnessClient field of a FitnessService. It holds a
 * provider of FitnessProvider, and each injectMembers call asks that provider for a value, then
 * assigns it directly to the instance field. The static create factory and the static
 * injectFitnessClient helper let callers build the injector or set the field without going through
 * a provider.
 */
package org.lansaza.lib.services;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import org.lansaza.feature.fitness.FitnessProvider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class FitnessServiceMembersInjector implements dagger.MembersInjector<FitnessService> {
  /**
   * Queried once per injectMembers call, so whether each instance gets a shared or a fresh
   * FitnessProvider depends on how the provider is scoped.
   */
  private final Provider<FitnessProvider> fitnessClientProvider;

  public FitnessServiceMembersInjector(Provider<FitnessProvider> fitnessClientProvider) {
    this.fitnessClientProvider = fitnessClientProvider;
  }

  public static dagger.MembersInjector<FitnessService> create(
      Provider<FitnessProvider> fitnessClientProvider) {
    return new FitnessServiceMembersInjector(fitnessClientProvider);
  }

  @Override
  public void injectMembers(FitnessService instance) {
    injectFitnessClient(instance, fitnessClientProvider.get());
  }

  @InjectedFieldSignature("org.lansaza.lib.services.FitnessService.fitnessClient")
  public static void injectFitnessClient(
      FitnessService instance, FitnessProvider fitnessClient) {
    // A direct assignment from another class, so fitnessClient in FitnessService cannot be
    // private.
    instance.fitnessClient = fitnessClient;
  }
}
