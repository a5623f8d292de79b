package com.velrario.android.control.launch;

/**
 * Launches the main screen from the UI thread.
 */
class LaunchRunnable implements Runnable {

	private final StartupActivity activity;

	LaunchRunnable(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs at once when already on the UI thread, else it is posted, so run may be called from
		// any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.launchMainActivity();
			}
		});
	}
}
