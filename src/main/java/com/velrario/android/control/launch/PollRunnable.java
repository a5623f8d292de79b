/*
 * Advances pollCount through StartupActivity.awaitStep until it reaches max, posting each new
 * count to the progress bar on the UI thread, then launches the main screen.
 */
package com.velrario.android.control.launch;

/**
 * Steps the configuration progress bar to its maximum, then launches the main screen.
 */
class PollRunnable implements Runnable {

	private final StartupActivity activity;
	private final int max;

	PollRunnable(StartupActivity activity, int max) {
		this.activity = activity;
		this.max = max;
	}

	@Override
	public void run() {
		// awaitStep's return, not count plus one, becomes the new count; with max 0 the main
		// screen launches at once.
		while (activity.pollCount < max) {
			activity.pollCount = StartupActivity.awaitStep(activity, activity.pollCount + 1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(activity.pollCount);
					}
				}
			});
		}
		new LaunchRunnable(activity).run();
	}
}
