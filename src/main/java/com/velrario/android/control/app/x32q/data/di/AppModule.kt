/*
 * Hilt bindings in the singleton component: the network layer is a new NetworkIOImpl, and the
 * repository is a MixerRepositoryImpl built on the NetworkIO Hilt supplies. Neither binding is
 * scoped, so each injection makes new instances.
 */
package com.velrario.android.control.app.x32q.data.di

import com.velrario.android.control.app.x32q.data.network.NetworkIO
import com.velrario.android.control.app.x32q.data.network.NetworkIOImpl
import com.velrario.android.control.app.x32q.data.repository.MixerRepository
import com.velrario.android.control.app.x32q.data.repository.MixerRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    fun provideMixerNetwork(): NetworkIO = NetworkIOImpl()

    @Provides
    fun provideMixerRepository(network: NetworkIO): MixerRepository = MixerRepositoryImpl(network)
}
