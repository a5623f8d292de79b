/*
 * Keeps a map from message code to listener lists. register and unregister edit it, and dispatch
 * posts one call per listener to the main looper. All three are synchronized on the session;
 * lookup passes a class to the container.
 */
package com.velrario.android.control.session;

import android.os.Handler;
import android.os.Looper;

import com.velrario.android.control.console.ConsoleEventListener;
import com.velrario.android.control.core.AppContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event hub: listeners register for message codes and get each message dispatched with
 * such a code on the UI thread; lookup gives the app container's modules.
 */
public class ConsoleSession {

	private final AppContainer container;
	private final Map<Integer, List<ConsoleEventListener>> listeners = new HashMap<Integer, List<ConsoleEventListener>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ConsoleSession(AppContainer container) {
		this.container = container;
	}

	public synchronized void register(ConsoleEventListener listener, int[] codes) {
		for (int code : codes) {
			List<ConsoleEventListener> list = listeners.get(code);
			if (list == null) {
				list = new ArrayList<ConsoleEventListener>();
				listeners.put(code, list);
			}
			// A listener is added once per code, so registering again for the same code changes
			// nothing.
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	public synchronized void unregister(ConsoleEventListener listener, int... codes) {
		for (int code : codes) {
			List<ConsoleEventListener> list = listeners.get(code);
			if (list != null) {
				list.remove(listener);
			}
		}
	}

	public Object lookup(Class<?> moduleClass) {
		return container.get(moduleClass);
	}

	public synchronized void dispatch(final int code, final Object[] values) {
		List<ConsoleEventListener> list = listeners.get(code);
		// A message whose code has no registrations is dropped.
		if (list == null) {
			return;
		}
		// The snapshot fixes which listeners get this message, so one unregistered right after
		// dispatch still receives its posted call.
		for (final ConsoleEventListener listener : new ArrayList<ConsoleEventListener>(list)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread after dispatch returns, and every listener gets the
					// same values array.
					listener.onMessage(code, values);
				}
			});
		}
	}
}
