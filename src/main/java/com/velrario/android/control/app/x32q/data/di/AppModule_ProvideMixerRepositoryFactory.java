/*
 * Builds a MixerRepository for Dagger. get() takes a NetworkIO from the injected provider on each
 * call and passes it to AppModule.INSTANCE.provideMixerRepository, and a null result is rejected.
 */
package com.velrario.android.control.app.x32q.data.di;

import com.velrario.android.control.app.x32q.data.network.NetworkIO;
import com.velrario.android.control.app.x32q.data.repository.MixerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMixerRepositoryFactory implements Factory<MixerRepository> {
  private final Provider<NetworkIO> networkProvider;

  private AppModule_ProvideMixerRepositoryFactory(Provider<NetworkIO> networkProvider) {
    this.networkProvider = networkProvider;
  }

  @Override
  public MixerRepository get() {
    // The network is fetched anew on each call, so whether repositories share one NetworkIO
    // depends on how that provider is scoped.
    return provideMixerRepository(networkProvider.get());
  }

  public static AppModule_ProvideMixerRepositoryFactory create(
      Provider<NetworkIO> networkProvider) {
    return new AppModule_ProvideMixerRepositoryFactory(networkProvider);
  }

  public static MixerRepository provideMixerRepository(NetworkIO network) {
    // checkNotNullFromProvides throws a NullPointerException rather than letting a null repository
    // reach the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMixerRepository(network));
  }
}
