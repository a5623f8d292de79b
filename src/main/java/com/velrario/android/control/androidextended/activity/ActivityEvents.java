package com.velrario.android.control.androidextended.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.events.EventHandler;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;

import java.util.List;

/**
 * Base of the app's activities: they take the connection state changes, pass events on to their
 * pages and receive messages through their monitorRegistry on the UI thread.
 */
public abstract class ActivityEvents extends FragmentActivity implements StateListener, EventHandler {

	protected final EventDispatcher monitorRegistry = new EventDispatcher();

	@Override
	public abstract void onConnectionEvent(StateChange event);

	public abstract void dispatchEvent(Object... args);

	/**
	 * Ignores every message by default; a subclass that takes messages overrides it.
	 */
	@Override
	public void onContextMessage(Context context, int what, Object... args) {
	}

	public void onDevicesChanged(List devices) {
	}

	/** Passes a message's values on to the host's pages. */
	public static void dispatch(ActivityHost host, Context context, int what, Object... args) {
		// Only the message's values reach the pages; the context and the what code are not passed
		// on.
		host.dispatchEvent(args);
	}
}
