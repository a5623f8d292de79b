/*
 * Hands Dagger one shared, stateless factory whose get() builds a new NetworkIOImpl on each call
 * through the no-argument newInstance().
 */
package com.velrario.android.control.app.x32q.data.network;

import dagger.internal.Factory;

public final class NetworkIOImpl_Factory implements Factory<NetworkIOImpl> {
  @Override
  public NetworkIOImpl get() {
    return newInstance();
  }

  public static NetworkIOImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkIOImpl newInstance() {
    return new NetworkIOImpl();
  }

  /**
   * Holder class creates the shared factory lazily, on the first create() call.
   */
  private static final class InstanceHolder {
    static final NetworkIOImpl_Factory INSTANCE = new NetworkIOImpl_Factory();
  }
}
