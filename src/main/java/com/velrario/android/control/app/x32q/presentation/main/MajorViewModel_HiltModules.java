/*
 * Registers MajorViewModel in two Dagger map multibindings keyed lazily by its class: KeyModule
 * adds a true flag to a class-keyed boolean map, and BindsModule maps the same key to the injected
 * MajorViewModel typed as a ViewModel.
 */
package com.velrario.android.control.app.x32q.presentation.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MajorViewModel_HiltModules {
  private MajorViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MajorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MajorViewModel.class)
    public abstract ViewModel binds(MajorViewModel vm);
  }
}
