/*
 * Sends StateChange events to a static list of listeners, posting each delivery to the main looper
 * so listeners run on the UI thread whatever thread broadcasts. Each instance registers a
 * default-network callback when created, which feeds ConnectionManager.updateNetworkState (itself
 * broadcasting through this class) until stop unregisters it. The instance also owns an optional
 * Wi-Fi lock made from the activity's application context.
 */
package com.velrario.android.control.connectivity.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts the app's state changes to its listeners on the UI thread. An instance follows this
 * device's network for the ConnectionManager and holds the Wi-Fi lock.
 */
public class ErrorReporter {

	/**
	 * Copy-on-write, so broadcast can iterate while listeners are added or removed.
	 */
	private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Activity activity;
	private ConnectivityManager connectivityManager;
	private WifiManager.WifiLock wifiLock;
	/**
	 * One callback object lasts as long as the instance, so stop unregisters the same one that was
	 * registered.
	 */
	private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			ConnectionManager.getInstance().updateNetworkState(true);
		}

		@Override
		public void onLost(Network network) {
			ConnectionManager.getInstance().updateNetworkState(false);
		}
	};

	public ErrorReporter(Activity activity) {
		this.activity = activity;
		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.registerDefaultNetworkCallback(networkCallback);
	}

	public static void addListener(StateListener listener) {
		// addIfAbsent keeps a listener from getting each change twice.
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	public static void broadcast(final StateChange change) {
		for (final StateListener listener : listeners) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A listener removed after the post but before the run gets nothing.
					if (listeners.contains(listener)) {
						listener.onConnectionEvent(change);
					}
				}
			});
		}
	}

	public void acquireWifiLock() {
		// The lock is made only once; after unregister clears the activity, an existing lock is
		// still acquired, but no new one is created.
		if (wifiLock == null && activity != null) {
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "console");
			// Not reference counted, so one release undoes any number of acquires.
			wifiLock.setReferenceCounted(false);
		}
		if (wifiLock != null) {
			wifiLock.acquire();
		}
	}

	public void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/** Stops following the network. */
	public void stop() {
		if (connectivityManager != null) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
			// Nulling it makes a second stop do nothing.
			connectivityManager = null;
		}
	}

	/** Lets the activity go. */
	public void unregister() {
		activity = null;
	}

	public void shutdown() {
		wifiLock = null;
	}
}
