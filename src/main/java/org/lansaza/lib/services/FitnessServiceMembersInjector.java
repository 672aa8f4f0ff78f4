package org.lansaza.lib.services;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.w_2;

import dc.c_2;

import org.lansaza.feature.fitness.FitnessProvider;

@dagger.internal.e_2
@w_2
public final class FitnessServiceMembersInjector implements wa.g_2<FitnessService> {
  private final c_2<FitnessProvider> fitnessClientProvider;

  public FitnessServiceMembersInjector(c_2<FitnessProvider> fitnessClientProvider) {
    this.fitnessClientProvider = fitnessClientProvider;
  }

  public static wa.g_2<FitnessService> create(
      c_2<FitnessProvider> fitnessClientProvider) {
    return new FitnessServiceMembersInjector(fitnessClientProvider);
  }

  @Override
  public void a(FitnessService instance) {
    // The provider is queried at injection time, not when the injector is constructed.
    injectFitnessClient(instance, fitnessClientProvider.get());
  }

  @InjectedFieldSignature("org.lansaza.lib.services.FitnessService.fitnessClient")
  public static void injectFitnessClient(
      FitnessService instance, FitnessProvider fitnessClient) {
    instance.fitnessClient = fitnessClient;
  }
}
