/*
 * Builds MajorViewModel objects for Dagger from three providers: a service connection, a
 * PreferenceManager and a Context. create() stores the providers, and get() reads one value from
 * each and hands them to newInstance(), which calls the MajorViewModel constructor directly.
 * newInstance() can also be called with ready-made arguments, skipping the providers entirely.
 */
package com.velrario.android.control.app.x32q.presentation.main;

import android.content.Context;

import com.velrario.android.control.app.x32q.data.settings.PreferenceManager;
import com.velrario.android.control.app.x32q.service.MXQServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MajorViewModel_Factory implements Factory<MajorViewModel> {
  private final Provider<MXQServiceConnection> mxqServiceConnectionProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create().
   */
  private MajorViewModel_Factory(Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    this.mxqServiceConnectionProvider = mxqServiceConnectionProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MajorViewModel get() {
    // Every call queries all three providers afresh and builds a new view model; the argument
    // order must match newInstance's parameters.
    return newInstance(mxqServiceConnectionProvider.get(), preferenceManagerProvider.get(), contextProvider.get());
  }

  public static MajorViewModel_Factory create(
      Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    return new MajorViewModel_Factory(mxqServiceConnectionProvider, preferenceManagerProvider, contextProvider);
  }

  public static MajorViewModel newInstance(MXQServiceConnection mxqServiceConnection,
      PreferenceManager preferenceManager, Context context) {
    return new MajorViewModel(mxqServiceConnection, preferenceManager, context);
  }
}
