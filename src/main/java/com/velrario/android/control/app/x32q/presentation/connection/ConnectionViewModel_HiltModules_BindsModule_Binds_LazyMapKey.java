/*
 * Holds the class name used as the lazy map key for the ViewModel binding, plus an unassigned
 * field typed as that class.
 */
package com.velrario.android.control.app.x32q.presentation.connection;

public final class ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.velrario.android.control.app.x32q.presentation.connection.ConnectionViewModel";

  static ConnectionViewModel keepFieldType;
}
