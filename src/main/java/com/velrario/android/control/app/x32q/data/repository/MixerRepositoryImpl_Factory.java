/*
 * Builds MixerRepositoryImpl objects for Dagger: create() wraps a NetworkIO provider, and each
 * get() asks that provider for a NetworkIO and passes it to newInstance(), which calls the
 * constructor.
 */
package com.velrario.android.control.app.x32q.data.repository;

import com.velrario.android.control.app.x32q.data.network.NetworkIO;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MixerRepositoryImpl_Factory implements Factory<MixerRepositoryImpl> {
  private final Provider<NetworkIO> networkIOProvider;

  private MixerRepositoryImpl_Factory(Provider<NetworkIO> networkIOProvider) {
    this.networkIOProvider = networkIOProvider;
  }

  @Override
  public MixerRepositoryImpl get() {
    // The provider is queried on every call, so whether repositories share one NetworkIO depends
    // on that provider's scope.
    return newInstance(networkIOProvider.get());
  }

  public static MixerRepositoryImpl_Factory create(Provider<NetworkIO> networkIOProvider) {
    return new MixerRepositoryImpl_Factory(networkIOProvider);
  }

  public static MixerRepositoryImpl newInstance(NetworkIO networkIO) {
    return new MixerRepositoryImpl(networkIO);
  }
}
