/*
 * Declares one method that receives an MXQService so its dependencies can be injected.
 */
package com.velrario.android.control.app.x32q.service;

public interface MXQService_GeneratedInjector {
  void injectMXQService(MXQService mxqService);
}
