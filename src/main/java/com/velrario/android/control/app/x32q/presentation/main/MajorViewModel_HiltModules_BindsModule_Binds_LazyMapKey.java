/*
 * Names MajorViewModel by its fully qualified class name, the string form of BindsModule's lazy
 * map key.
 */
package com.velrario.android.control.app.x32q.presentation.main;

public final class MajorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MajorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velrario.android.control.app.x32q.presentation.main.MajorViewModel";
}
