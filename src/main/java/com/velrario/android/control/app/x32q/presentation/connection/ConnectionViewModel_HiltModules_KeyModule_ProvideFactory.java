/*
 * Supplies the boolean for KeyModule's map entry by delegating to KeyModule.provide. Callers share
 * one factory instance returned by create.
 */
package com.velrario.android.control.app.x32q.presentation.connection;

import dagger.internal.Factory;

public final class ConnectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConnectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder's static field is set when the JVM first initializes this class, which happens on
   * the first create call, so the instance is built once.
   */
  private static final class InstanceHolder {
    static final ConnectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
