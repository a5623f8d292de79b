/*
 * Builds DashboardViewModel objects for Dagger from three providers: a service connection, a
 * PreferenceManager and a Context. create() stores the providers, and get() reads one value from
 * each and hands them to newInstance(), which calls the DashboardViewModel constructor directly.
 * newInstance() can also be called with ready-made arguments, skipping the providers entirely.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard;

import android.content.Context;

import com.velrario.android.control.app.x32q.data.settings.PreferenceManager;
import com.velrario.android.control.app.x32q.service.MXQServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<MXQServiceConnection> mxqServiceConnectionProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create().
   */
  private DashboardViewModel_Factory(Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    this.mxqServiceConnectionProvider = mxqServiceConnectionProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Every call queries all three providers afresh and builds a new view model; the argument
    // order must match newInstance's parameters.
    return newInstance(mxqServiceConnectionProvider.get(), preferenceManagerProvider.get(), contextProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    return new DashboardViewModel_Factory(mxqServiceConnectionProvider, preferenceManagerProvider, contextProvider);
  }

  public static DashboardViewModel newInstance(MXQServiceConnection mxqServiceConnection,
      PreferenceManager preferenceManager, Context context) {
    return new DashboardViewModel(mxqServiceConnection, preferenceManager, context);
  }
}
