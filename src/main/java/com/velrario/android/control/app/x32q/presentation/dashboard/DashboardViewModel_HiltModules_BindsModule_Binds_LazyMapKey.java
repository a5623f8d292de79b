/*
 * Names DashboardViewModel by its fully qualified class name, the string form of BindsModule's
 * lazy map key.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard;

public final class DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velrario.android.control.app.x32q.presentation.dashboard.DashboardViewModel";
}
