/*
 * Registers ConnectionViewModel in Hilt's class-keyed view-model maps through two modules.
 * BindsModule maps the key to the injected view model as a ViewModel, and KeyModule puts a boolean
 * under the same key.
 */
package com.velrario.android.control.app.x32q.presentation.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectionViewModel_HiltModules {
  private ConnectionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConnectionViewModel.class)
    public abstract ViewModel binds(ConnectionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectionViewModel.class)
    public static boolean provide() {
      // The value is always true, so the entry's key is what carries the information.
      return true;
    }
  }
}
