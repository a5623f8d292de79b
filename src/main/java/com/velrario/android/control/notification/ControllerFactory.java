/*
 * Posts and removes the app's Android notifications through one shared instance, with a single
 * notification per MixerEvent. createController must run first: it stores the NotificationManager
 * and the application context, and registers the channel that show posts to. Each event keeps a
 * fixed notification id, so showing it again replaces its earlier notification.
 */
package com.velrario.android.control.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.notification.model.MixerController;
import com.velrario.android.control.notification.model.MixerEvent;

/**
 * The app's notification controller: one notification per MixerEvent.
 */
public class ControllerFactory implements MixerController {

	private static final String CHANNEL = "connection";
	private static final ControllerFactory instance = new ControllerFactory();

	private NotificationManager notificationManager;
	private Context context;

	public static ControllerFactory getInstance() {
		return instance;
	}

	public MixerController createController(NotificationManager notificationManager, Activity activity) {
		this.notificationManager = notificationManager;
		this.context = activity.getApplicationContext();
		notificationManager.createNotificationChannel(
				new NotificationChannel(CHANNEL, context.getString(R.string.notification_channel_connection),
						NotificationManager.IMPORTANCE_DEFAULT));
		return this;
	}

	public void setContext(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	@Override
	public void setState(int state) {
		// Any state other than 0 or 1 is ignored.
		if (state == 0) {
			dismiss(MixerEvent.MIXBUS_SELECTION_BECAME_INVALID);
		}
		else if (state == 1) {
			dismiss(MixerEvent.WIFI_CONNECTION_BECAME_LOST);
		}
	}

	@Override
	public void show(MixerEvent event) {
		// Nothing is shown before createController runs, or after setContext(null).
		if (notificationManager == null || context == null) {
			return;
		}
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(event.getText()))
				.build();
		// The id is the ordinal plus one: WIFI_CONNECTION_BECAME_LOST, ordinal 2, gets id 3.
		// dismiss uses the same formula, so both must change together.
		notificationManager.notify(event.ordinal() + 1, notification);
	}

	@Override
	public void dismiss(MixerEvent event) {
		if (notificationManager != null) {
			notificationManager.cancel(event.ordinal() + 1);
		}
	}
}
