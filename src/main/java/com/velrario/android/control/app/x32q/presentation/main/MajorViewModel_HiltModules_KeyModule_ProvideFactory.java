/*
 * Supplies KeyModule's constant true flag to Dagger through one shared factory instance; get()
 * boxes the boolean that provide() forwards from MajorViewModel_HiltModules.KeyModule.
 */
package com.velrario.android.control.app.x32q.presentation.main;

import dagger.internal.Factory;

public final class MajorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MajorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MajorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class creates the shared factory lazily, on the first create() call.
   */
  private static final class InstanceHolder {
    static final MajorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MajorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
