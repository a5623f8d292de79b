/*
 * Gives the same key name and typed field as the binds-side key holder, here for KeyModule's
 * boolean entry.
 */
package com.velrario.android.control.app.x32q.presentation.connection;

public final class ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.velrario.android.control.app.x32q.presentation.connection.ConnectionViewModel";

  static ConnectionViewModel keepFieldType;
}
