package org.lansaza.lib.services;

import dagger.hilt.InstallIn;

import gb.a_2;

import ya.d_2;

@InstallIn(d_2.class)
@a_2(topLevelClass = FitnessService.class)
@ib.e_2
public interface FitnessServiceInjector {
  void injectMembers(FitnessService fitnessService);
}
