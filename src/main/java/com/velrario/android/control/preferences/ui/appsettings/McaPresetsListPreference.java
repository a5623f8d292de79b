/*
 * Offers a single-choice dialog listing the presets held by PresetStore, and relabels and enables
 * its dialog buttons according to which entry is checked. attach must be called with the hosting
 * activity before the dialog opens, because showDialog registers the list for that activity's
 * context menu. The first list entry means "no preset". Preset actions either start a
 * PresetCreateTask or change PresetStore directly and then refresh MonitorState. Commands and
 * connection events are posted through eventDispatcher to a Handler, so that onContextMessage
 * later reloads the list, refreshes the open dialog and updates the summary on that handler's
 * thread.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.velrario.android.control.app.monitor.model.preset.ModeState;
import com.velrario.android.control.app.monitor.model.preset.PresetStore;
import com.velrario.android.control.app.monitor.model.store.MonitorState;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.core.DialogStyler;
import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.events.EventHandler;
import com.velrario.android.control.preferences.ui.appsettings.actions.PresetAction;
import com.velrario.android.control.preferences.ui.appsettings.actions.PresetActionHandler;
import com.velrario.android.control.preferences.ui.appsettings.tasks.PresetCallbacks;
import com.velrario.android.control.preferences.ui.appsettings.tasks.PresetCreateTask;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;
import com.velrario.android.control.session.ConsoleSession;

public final class McaPresetsListPreference
		extends ListPreference
		implements EventHandler, StateListener, PresetCallbacks, PresetActionHandler {

	/**
	 * Set by attach; showDialog throws if it is still null.
	 */
	Activity parentActivity;
	/**
	 * Captured in showDialog; setButtonStates throws while it is null.
	 */
	AlertDialog dialog;
	private final EventDispatcher eventDispatcher =
			new EventDispatcher();
	final PresetStore presets = PresetStore.getInstance();
	final MonitorState monitorState = MonitorState.getInstance();
	ConsoleSession settingsService = AppContainer.getInstance().getEventDispatcher();
	ModeState modeState = (ModeState) AppContainer.getInstance().getEventDispatcher().lookup(ModeState.class);
	private final String assignmentsKey = "mgeu_android_control_app_phone_assignments";
	/**
	 * Holds the preset names in list order, so adapter positions match the index values passed to
	 * PresetStore.
	 */
	private final ArrayAdapter adapter;
	/**
	 * Stays -1 until an event with id 2 carries an Integer; an event with id 0 then reloads only
	 * when the active index differs from it.
	 */
	private int pendingIndex = -1;
	/**
	 * Is -1 until attach or showDialog reads the active index; 0 means the "no preset" entry.
	 */
	int selectedIndex = -1;
	/**
	 * Created without a Looper argument, so it runs posted work on the thread that constructs the
	 * preference.
	 */
	private final Handler handler = new Handler();

	public McaPresetsListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new PresetArrayAdapter(this, getContext(), R.layout.mca_preset_list_item);
	}

	public void attach(final Activity activity) {
		parentActivity = activity;
		selectedIndex = presets.getActiveIndex();
	}


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Passing -1 leaves every row unchecked here; showDialog checks the right row once the
		// dialog exists.
		builder.setSingleChoiceItems(adapter, -1, new SingleChoiceListener(this));

		// These labels are only initial ones; updateButtons replaces them as soon as the dialog is
		// shown.
		builder.setPositiveButton(getContext().getResources().getString(R.string.preference_mca_preset_selection_dialog_positive_button_label_valid_preset), new PositiveButtonListener(this));
		
		builder.setNeutralButton(getContext().getResources().getString(R.string.preference_mca_preset_selection_dialog_neutral_button_label_valid_preset), new NeutralButtonListener(this));
		builder.setNegativeButton(getContext().getResources().getString(R.string.preference_mca_preset_selection_dialog_negative_button_label), new NegativeButtonListener(this));
    }
	
	final void onDialogCreated() {
	}
	
	/**
	 * Chooses button labels from the checked row: index 0 gets the "no preset" pair, and the
	 * active preset gets the "modified" positive label. For example, with active index 2 and
	 * selectedIndex 2, the positive button reads as modified; with selectedIndex 3 it keeps the
	 * valid-preset label and stays enabled.
	 */
	final void updateButtons() {
		final boolean activePresetIsSelected = (presets.getActiveIndex() == selectedIndex);
		int positiveButtonResId;
		int neutralButtonResId;
		final boolean selectedIndexIsFirstOne = (0 == selectedIndex);

		if (selectedIndexIsFirstOne) {
			positiveButtonResId = R.string.preference_mca_preset_selection_dialog_positive_button_label_no_preset;
			neutralButtonResId = R.string.preference_mca_preset_selection_dialog_neutral_button_label_no_preset;
		} else {
			positiveButtonResId = R.string.preference_mca_preset_selection_dialog_positive_button_label_valid_preset;
			neutralButtonResId = R.string.preference_mca_preset_selection_dialog_neutral_button_label_valid_preset;
		}
		ButtonState positiveButtonState = ButtonState.ENABLED;
		if (activePresetIsSelected && !selectedIndexIsFirstOne) {
			positiveButtonResId = R.string.preference_mca_preset_selection_dialog_positive_button_label_active_preset_modified;
			// Taken together, this disables the button whenever mode is inactive, or when the
			// state is modified while no connection is up.
			if (monitorState.isModified() && !ConnectionManager.getInstance().isConnected()
					|| monitorState.isModified() && ConnectionManager.getInstance().isConnected() && !modeState.isActive()
					|| !modeState.isActive()) {
				positiveButtonState = ButtonState.DISABLED;
			}
		}
        setButtonStates(positiveButtonResId, neutralButtonResId, positiveButtonState, ButtonState.ENABLED);
	}

	/**
	 * Needs the dialog captured in showDialog, so it can only run while the dialog exists.
	 */
	private void setButtonStates(int positiveButtonResId, int neutralButtonResId, final ButtonState positiveButtonState, final ButtonState nutralButtonState) {
		if(null == dialog) {
			throw new IllegalStateException("button update failed, because dialog is not known so far");
		}		
		final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

		positiveButton.setText(positiveButtonResId);
		neutralButton.setText(neutralButtonResId);

		switch(positiveButtonState) {
		case DISABLED:
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setEnabled(false);
			break;
		case ENABLED:
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setEnabled(true);
			break;
		case INVISIBLE:
			positiveButton.setVisibility(View.INVISIBLE);
			positiveButton.setEnabled(false);
			break;
		}
		
		switch(nutralButtonState) {
		case DISABLED:
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setEnabled(false);
			break;
		case ENABLED:
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setEnabled(true);
			break;
		case INVISIBLE:
			neutralButton.setVisibility(View.INVISIBLE);
			neutralButton.setEnabled(false);
			break;
		}
	}
    
	@Override
    protected View onCreateDialogView() {
    	// Non-persistent, so ListPreference does not write the chosen value to its own preference
    	// storage.
    	setPersistent(false);
        return super.onCreateDialogView();
    }
    
    @Override
    protected void showDialog(final Bundle state) {
    	// The superclass builds and shows the dialog first, which getDialog needs before it can
    	// return it.
    	super.showDialog(state);
    	if(null == parentActivity) {
    		throw new IllegalStateException("Parent activity is not set! Not called init() after class infaltion?");
    	}
    	
    	// Must be assigned before updateButtons runs below, or setButtonStates throws.
    	dialog = (AlertDialog) getDialog();
    	dialog.getListView().setAdapter(adapter);

    	DialogStyler.style(dialog);
        selectedIndex = presets.getActiveIndex();
    	// Without an active preset, the "no preset" row is checked, and selectedIndex becomes 0 to
    	// match it.
    	if(-1 == selectedIndex) {
    		// no active preset: check the first entry instead
			dialog.getListView().setItemChecked(0, true);
    		selectedIndex = 0;
    		updateButtons();
    	} else {
			dialog.getListView().setItemChecked(selectedIndex, true);
    		dialog.getListView().setSelection(selectedIndex);
    		updateButtons();
    	}    	

    	final ListView listView = dialog.getListView();
    	listView.setSelected(true);
    	// Setting a listener on the button itself after the dialog is shown replaces AlertDialog's
    	// default handler, so a neutral click no longer closes the dialog automatically.
    	dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new NeutralButtonClickListener(this, listView));
    	listView.setOnItemLongClickListener(new ItemLongClickListener(this, listView)); 

    	parentActivity.registerForContextMenu(listView);
    }
    
    // PresetActionHandler implementation    

    @Override
    public boolean onPresetAction(PresetAction action, boolean trigger, int targetIndex, boolean modifyAllowed) {
    	// Returns true for every listed action, including those that do nothing here; only
    	// unlisted actions report false.
    	boolean handled = true;
    	switch(action) {
    	case NEW:
    		// The task receives this object as its callback; handleCommand later receives the name
    		// it yields.
    		eventDispatcher.dispatch(new PresetCreateTask(), null, handler, getContext(), -1, this, PresetAction.NEW);
    		break;
		case DELETE:
			if(presets.delete(targetIndex)) {				
				adapter.remove(adapter.getItem(selectedIndex));
				adapter.notifyDataSetChanged();
				// After a successful delete, the selection falls back to the "no preset" row, and
				// that index is stored under the assignments key.
				selectedIndex = 0;
				presets.setIndex(this.assignmentsKey, selectedIndex);
				MonitorState.getInstance().update(true, false, false);
			}
    		break;
		case RENAME:
		case OVERWRITE:
		case RESET:
		case SAVE:
			break;
    	default:
    		handled = false;
    	}
    	return handled;
    }

    
    @Override
    public Object handleCommand(Object... args) {
    	// args[0] must be a PresetAction; for NEW and RENAME, args[1] is the name, and a null name
    	// does nothing.
    	PresetAction which = (PresetAction)args[0];
    	switch(which) {
    	case RENAME:
    	case NEW:
        	String name = (String)args[1];
        	if(null == name) {
        		break;
        	}
        	if(which == PresetAction.NEW) {
        		final String key = presets.generateKey(name);
        		adapter.add(name);
        		// The new name is appended, so its index is the last one: with 3 entries before
        		// the add, the count becomes 4 and selectedIndex 3.
        		selectedIndex = adapter.getCount() - 1;
        		presets.setIndex(key, selectedIndex);
        		MonitorState.getInstance().update(true, false, true);
        	}
        	break;
    	case OVERWRITE:
    		break;
    	default:
    		break;
    	}  	
    	return null;
    }    
    

    public void updateSummary() {
    	final Resources resources = getContext().getResources();
    	final String key = presets.getCurrentKey();
    	// The assignments key marks the "no preset" entry; fewer than 2 presets means it is the
    	// only entry in the list.
    	if(key.equals(assignmentsKey)) {
    		if(2 > presets.getCount()) {
    			setSummary(resources.getString(R.string.preference_mca_preset_selection_only_list_entry_no_preset_summary_label));
    		} else {
        		setSummary(resources.getString(R.string.preference_mca_preset_selection_first_list_entry_no_preset_summary_label));    			
    		}
    	} else {
			// An asterisk is appended only when mode is active and the state is unmodified.
			if (modeState.isActive() && !monitorState.isModified()) {
				setSummary(presets.getCurrentName() + "*");
			} else {
				setSummary(presets.getCurrentName());
			}
    	}
    }


	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	
	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	/**
	 * Codes 3, 4 and 5 map to event ids 0, 1 and 2, which onContextMessage handles on the handler's thread.
	 */
	public void sendCommand(int what, Object... args) {
		// Other codes are ignored.
		switch(what) {
			case 3:
		        eventDispatcher.dispatch(this, null, handler, this.getContext(), 0);
				break;
			case 4:
		        eventDispatcher.dispatch(this, null, handler, this.getContext(), 1);
				break;
			case 5:
	 	        eventDispatcher.dispatch(this, null, handler, this.getContext(), 2, args);
				break;
		}
	}

	@Override
	public void onContextMessage(Context context, int eventId, Object... args) {
		switch(eventId) {
		case 0:
			// Skips the reload when the active index equals the one last recorded by an event with
			// id 2.
			if(presets.getActiveIndex() != pendingIndex) {
				reloadPresets();
			}
			break;
		case 1:
			// Refreshes the checked row and buttons only while the dialog is open; the summary is
			// updated in either case.
			if (dialog != null && dialog.isShowing()){
				dialog.getListView().setSelection(selectedIndex);
				dialog.getListView().setItemChecked(selectedIndex, true);
				updateButtons();
			}

			updateSummary();
			break;
		case 2:
			reloadPresets();
	        if(null != args && 0 < args.length && args[0] instanceof Integer) {
				pendingIndex = (Integer)args[0];
			}
			break;
		}
	}


	/**
	 * Rebuilds the list in the iteration order of the preset map's values, then refreshes the
	 * summary.
	 */
	private void reloadPresets() {
		this.adapter.clear();
		for(String str: presets.getPresets().values()) {
			this.adapter.add(str);
		}
		this.adapter.notifyDataSetChanged();
		updateSummary();
	}
	
    @Override
    public void onConnectionEvent(StateChange change) {
    	// forward through the handler
        eventDispatcher.dispatch(
        		new StateChangeListener(this), null, handler, this.getContext(), -1);
    }

}
