package com.velrario.android.control.preferences.ui.appsettings.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.events.EventHandler;

/**
 * Asks for the name of a new preset and hands it to the callbacks (args[0]) with the action
 * (args[1]); the name is null when the dialog is cancelled.
 */
public class PresetCreateTask implements EventHandler {

	@Override
	public void onContextMessage(Context context, int what, final Object... args) {
		// args[0] must be a PresetCallbacks or the cast throws; args[1] is only passed back.
		final PresetCallbacks callbacks = (PresetCallbacks) args[0];
		final EditText name = new EditText(context);
		// Single line: Enter cannot put a line break into the name.
		name.setSingleLine();
		new AlertDialog.Builder(context)
				.setTitle(R.string.preference_mca_preset_new_dialog_title)
				.setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is passed as typed; an empty name is not refused here.
						callbacks.handleCommand(args[1], name.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// null tells a cancel apart from an empty name; closing with Back calls
						// neither button.
						callbacks.handleCommand(args[1], null);
					}
				})
				.show();
	}
}
