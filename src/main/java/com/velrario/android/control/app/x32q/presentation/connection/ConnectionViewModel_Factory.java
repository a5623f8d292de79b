/*
 * Builds ConnectionViewModel instances for the dependency graph. The factory holds one provider
 * per constructor argument, and each get pulls a value from both providers and passes them in a
 * fixed order to newInstance.
 */
package com.velrario.android.control.app.x32q.presentation.connection;

import com.velrario.android.control.app.x32q.data.settings.PreferenceManager;
import com.velrario.android.control.app.x32q.service.MXQServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  private final Provider<MXQServiceConnection> mxqServiceConnectionProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private ConnectionViewModel_Factory(Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.mxqServiceConnectionProvider = mxqServiceConnectionProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // Both providers are asked again on every call, so a new view model is built each time.
    // Whether the service connection and preference manager are shared depends on how those
    // providers are scoped.
    return newInstance(mxqServiceConnectionProvider.get(), preferenceManagerProvider.get());
  }

  public static ConnectionViewModel_Factory create(
      Provider<MXQServiceConnection> mxqServiceConnectionProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ConnectionViewModel_Factory(mxqServiceConnectionProvider, preferenceManagerProvider);
  }

  /**
   * Lets the view model be built from dependencies that are already resolved, with no factory
   * instance.
   */
  public static ConnectionViewModel newInstance(MXQServiceConnection mxqServiceConnection,
      PreferenceManager preferenceManager) {
    return new ConnectionViewModel(mxqServiceConnection, preferenceManager);
  }
}
