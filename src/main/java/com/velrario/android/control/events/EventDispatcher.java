package com.velrario.android.control.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a message to a handler on the thread of the given Handler (the UI thread when none is
 * given); the context passed on is the given one, else the owner when it is a Context.
 */
public class EventDispatcher {

	public void dispatch(final EventHandler target, final Object owner, Handler handler, final Context context,
			final int what, final Object... args) {
		if (handler == null) {
			// Without a handler, a new main-looper Handler is made each call.
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any other owner gives a null context when no context is given.
				Context receiver = context != null ? context : (owner instanceof Context ? (Context) owner : null);
				target.onContextMessage(receiver, what, args);
			}
		});
	}
}
