/*
 * Provides one shared MXQServiceConnection for the whole app through Hilt's singleton component,
 * built from the application context.
 */
package com.velrario.android.control.app.x32q.data.di

import android.content.Context
import com.velrario.android.control.app.x32q.service.MXQServiceConnection
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ServiceModule {
    
    @Provides
    @Singleton
    fun provideMixServiceConnection(
        @ApplicationContext context: Context
    ): MXQServiceConnection {
        // The context is qualified with @ApplicationContext, so the singleton holds the
        // application context rather than a screen's.
        return MXQServiceConnection(context)
    }
}
