/*
 * Supplies an MXQServiceConnection for Dagger by reading a Context from the injected provider and
 * passing it to ServiceModule.INSTANCE.provideMixServiceConnection, and a null result is rejected.
 */
package com.velrario.android.control.app.x32q.data.di;

import android.content.Context;

import com.velrario.android.control.app.x32q.service.MXQServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProvideMixServiceConnectionFactory implements Factory<MXQServiceConnection> {
  /**
   * Read only inside get() and never in the constructor, so building the factory needs no Context
   * yet.
   */
  private final Provider<Context> contextProvider;

  private ServiceModule_ProvideMixServiceConnectionFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MXQServiceConnection get() {
    return provideMixServiceConnection(contextProvider.get());
  }

  public static ServiceModule_ProvideMixServiceConnectionFactory create(
      Provider<Context> contextProvider) {
    return new ServiceModule_ProvideMixServiceConnectionFactory(contextProvider);
  }

  public static MXQServiceConnection provideMixServiceConnection(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, instead
    // of handing null to the caller.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideMixServiceConnection(context));
  }
}
