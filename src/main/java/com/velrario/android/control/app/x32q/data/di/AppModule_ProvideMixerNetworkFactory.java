/*
 * Supplies the NetworkIO for Dagger: get() and the static provideMixerNetwork() both ask
 * AppModule.INSTANCE for it and reject a null result, while create() returns one shared, stateless
 * factory.
 */
package com.velrario.android.control.app.x32q.data.di;

import com.velrario.android.control.app.x32q.data.network.NetworkIO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMixerNetworkFactory implements Factory<NetworkIO> {
  @Override
  public NetworkIO get() {
    return provideMixerNetwork();
  }

  public static AppModule_ProvideMixerNetworkFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkIO provideMixerNetwork() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMixerNetwork());
  }

  /**
   * The holder class builds the shared factory only when create() first reads INSTANCE, and the
   * JVM runs that once.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideMixerNetworkFactory INSTANCE = new AppModule_ProvideMixerNetworkFactory();
  }
}
