/*
 * Edits the console IP address in a dialog and keeps the dialog title, the OK button and the
 * preference summary in step with connection state. Each time the dialog view is built, a shared
 * text watcher and a focus listener are attached to the edit field. Closing the dialog removes the
 * watcher. On OK with an entered address, closing also disconnects, applies the address and
 * reconnects when allowed. Connection events reset the connector on demo-mode changes and then
 * dispatch a StateChangeUpdater on this preference's handler. updateTitle and updateSummary turn a
 * state change into dialog and summary text. Several UI changes are posted as runnables to the
 * edit field rather than applied directly.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.DialogStyler;
import com.velrario.android.control.device.ConsoleType;
import com.velrario.android.control.paging.worker.ConsoleConnector;
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider;
import com.velrario.android.control.console.errors.ConnectionException;
import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.model.ConnectionInfo;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.m.b.ConnectionState;
import com.velrario.android.control.preferences.helpers.ConnectionHelper;
import com.velrario.android.control.preferences.helpers.PingResult;
import com.velrario.android.control.preferences.helpers.PreferenceUpdateListener;
import com.velrario.android.control.preferences.helpers.SettingsHelper;

import java.net.InetAddress;

/**
 * Receives connection state changes through onConnectionEvent and address edits through
 * onPreferenceUpdated; both paths end in posted runnables or dispatched updaters, not direct view
 * changes.
 */
public class ConsoleIpEditTextPreference extends EditTextPreference implements StateListener,
		PreferenceUpdateListener
{

	/**
	 * Taken once from the constructing context and used for every title, button label, error and
	 * summary string.
	 */
	private final Resources resources;

	/**
	 * Shared connection manager: source of the console's current address, status, IP-conflict
	 * flag, demo mode and network state.
	 */
	final ConnectionManager connectionManager = ConnectionManager.getInstance();
	final SettingsHelper settingsHelper = SettingsHelper.getInstance();

	ActivityPreferenceConnection connection;

	/**
	 * Holds the address entered in the dialog plus the console type, version and device status
	 * read in updateTitle; a null address is treated as invalid input throughout.
	 */
	private final ConnectionHelper connectionHelper = ConnectionHelper.getInstance();
	/**
	 * Taken from the provider once at construction and used for disconnect, reconnect and reset.
	 */
	private final ConsoleConnector consoleConnector = ConsoleConnectorProvider
			.getConnector();

	EditText editText = null;
	/**
	 * Created on the constructing thread, so it is bound to that thread's looper;
	 * onConnectionEvent passes it as the dispatch target.
	 */
	private final Handler handler = new Handler();

	/**
	 * Created lazily and reused, so the add in initEditText and the remove in onDialogClosed act
	 * on the same object.
	 */
	TextWatcher textWatcher = null;

	// -------------------------------------------------------------------------

	public ConsoleIpEditTextPreference( final Context context,
			final AttributeSet attrs )
	{
		super(context, attrs);

		resources = context.getResources();
	}

	// -------------------------------------------------------------------------

	public void setConnection( ActivityPreferenceConnection connection )
	{
		this.connection = connection;
	}

	// -------------------------------------------------------------------------

	@Override
	protected View onCreateDialogView()
	{
		// Not persisted: this preference does not write the value to shared preferences; a
		// confirmed address is applied through the connection helper in onDialogClosed.
		setPersistent(false);

		// Reset to the default title each time the dialog view is built; state-specific titles are
		// set on the open dialog later by updateDialog.
		setTitle(resources
				.getString(R.string.preference_ip_address_console_title_default));

		initEditText();

		return super.onCreateDialogView();
	}

	// -------------------------------------------------------------------------

	private void initEditText()
	{
		editText = getEditText();

		// Keeps the watcher made for an earlier dialog instead of creating a second one.
		ensureTextWatcher();

		editText.addTextChangedListener(textWatcher);

		// A new focus listener is set on every dialog creation; setOnFocusChangeListener replaces
		// any previous one.
		editText.setOnFocusChangeListener(new ConsoleIpFocusChangeListener(this));
	}

	// -------------------------------------------------------------------------

	private void ensureTextWatcher()
	{
		if (textWatcher == null)
			textWatcher = new ConsoleIpTextWatcher(this, true);
	}

	// -------------------------------------------------------------------------

	private PingResult pingConsole( boolean suppressTimeoutDialog,
			String ipAddress, InetAddress inetAddress )
	{
		PingResult pingResult;

		try
		{
			// The suppress flag is passed through unchanged; the returned result selects the title
			// in buildTitle.
			pingResult = connectionHelper.ping(suppressTimeoutDialog, ipAddress,
					inetAddress);
		}
		catch (ConnectionException cex)
		{
			// A ConnectionException does not propagate: the settings helper handles it, an error
			// runnable is posted to the edit field, and ERROR_ON_PING is returned, which
			// buildTitle maps to the default title.
			settingsHelper.handlePingError();

			editText.post(new PingErrorRunnable(this));

			pingResult = PingResult.ERROR_ON_PING;
		}

		return pingResult;
	}

	// -------------------------------------------------------------------------

	private String buildTitle( final String ipAddress,
			final InetAddress inetAddress, final PingResult pingResult )
	{
		String title;

		// VALID and VALID_BUT_IN_OFFLINE_MODE format the resolved host address, while
		// UNCHANGED_CONNECTING and UNCHANGED_CONNECTED format the given string; from
		// onPreferenceUpdated both are the same value. INVALID_AND_NO_WIFI, UNCHANGED_DISCONNECTED
		// and VALID_BUT_NO_WIFI share the Wi-Fi disconnected title.
		switch (pingResult)
		{
			case ERROR_ON_PING:
				title = resources
						.getString(R.string.preference_ip_address_console_title_default);
				break;
			case VALID:
				title = String
						.format(resources
								.getString(R.string.preference_ip_address_console_title_connecting),
								inetAddress.getHostAddress());
				break;
			case INVALID_AND_NO_WIFI:
				title = resources
						.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
				break;
			case UNCHANGED_AVAILABLE:
				title = resources
						.getString(R.string.preference_ip_address_console_title_ready_demo_mode);
				break;
			case UNCHANGED_CONNECTING:
				title = String
						.format(resources
								.getString(R.string.preference_ip_address_console_title_connecting),
								ipAddress);
				break;
			case UNCHANGED_CONNECTED:
				title = String
						.format(resources
								.getString(R.string.preference_ip_address_console_title_connected),
								ipAddress);
				break;
			case UNCHANGED_DISCONNECTED:
				title = resources
						.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
				break;
			case VALID_BUT_NO_WIFI:
				title = resources
						.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
				break;
			case VALID_BUT_IN_DEMO_MODE:
				title = resources
						.getString(R.string.preference_ip_address_console_title_unknown_demo_mode);
				break;
			case VALID_BUT_IN_OFFLINE_MODE:
				title = String
						.format(resources
								.getString(R.string.preference_ip_address_console_title_connecting_offline),
								inetAddress.getHostAddress());
				break;
			// Any result not listed falls back to the default title.
			default:
				title = resources
						.getString(R.string.preference_ip_address_console_title_default);
		}

		return title;
	}

	// -------------------------------------------------------------------------

	@Override
	protected void showDialog( final Bundle state )
	{
		super.showDialog(state);

		// getDialog returns the dialog only after super.showDialog has created it, so styling must
		// follow that call.
		DialogStyler.style(getDialog());
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onDialogClosed( boolean positiveResult )
	{
		super.onDialogClosed(positiveResult);

		// Runs only on OK and only when the helper holds an entered address; Cancel or a null
		// address leaves the current connection untouched.
		if (positiveResult && (connectionHelper.getEnteredAddress() != null))
		{
			// The connection is ended before the new address is applied, so the old address is
			// never reused.
			consoleConnector.disconnect();

			connectionHelper.applyEnteredAddress();

			// Reconnects only outside demo mode and with the network connected; otherwise the
			// connector stays disconnected after the address change.
			if (!connectionManager.isDemoMode()
					&& connectionManager.getNetworkState() == ConnectionState.CONNECTED)
				consoleConnector.reconnect();
		}

		// Removed on every close, positive or not, so the next initEditText does not register the
		// shared watcher twice.
		editText.removeTextChangedListener(textWatcher);
	}

	// -------------------------------------------------------------------------

	void updateDialog( boolean enableOkButton, boolean showConnectText,
			String title )
	{
		// While no dialog exists the method does nothing; postDialogUpdate covers that case by
		// posting the update.
		final AlertDialog dialog = (AlertDialog) getDialog();

		if (dialog != null)
		{
			final Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			cancelBtn
					.setText(resources
							.getString(R.string.preference_ip_address_console_negative_button_label));

			final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			dialog.setTitle(title);

			// showConnectText picks the connect label over OK; updateTitle sets it only when the
			// console is reachable or available outside demo mode.
			if (showConnectText)
				okBtn.setText(resources
						.getString(R.string.preference_ip_address_console_positive_button_label_connect));
			else
				okBtn.setText(resources
						.getString(R.string.preference_ip_address_console_positive_button_label_ok));

			enableOkButton = enableOkButton
					&& !connectionManager.getConsole().getAddress().getHostAddress()
							.equals(getEditText().getText().toString());

			okBtn.setEnabled(enableOkButton);
		}
	}

	// -------------------------------------------------------------------------

	final void postDialogUpdate( final boolean enableOkButton,
			final boolean showConnectText, final String title )
	{
		final Dialog dialog = getDialog();
		// With no dialog yet, the update is wrapped in a runnable posted to the edit field's
		// message queue; with a dialog it is applied at once.
		if (dialog == null)
		{
			editText.post(new DialogUpdateRunnable(this, enableOkButton, showConnectText,
					title));
		}

		else
			updateDialog(enableOkButton, showConnectText, title);
	}

	// -------------------------------------------------------------------------

	final void showErrorText( final boolean showError,
			final boolean conflictingIpAddress )
	{
		String errorText;
		// The conflict text replaces the generic one when the flag is set, but either text is only
		// used when showError is true.
		if (conflictingIpAddress)
			errorText = resources
					.getString(R.string.preference_ip_address_console_errortext_ip_conflict);
		else
			errorText = resources
					.getString(R.string.preference_ip_address_console_errortext);

		// When showing, the error is set on the field immediately and the same text is also handed
		// to a posted runnable. When clearing, only the posted runnable acts.
		if (showError)
		{
			// show error message --------------------------------------
			editText.setError(errorText);

			editText.post(new ShowErrorRunnable(this, errorText));
		}

		else
		{
			// remove error reason display -----------------------------
			editText.post(new ClearErrorRunnable(this));
		}
	}

	// -------------------------------------------------------------------------

	static final StateChange ignoredChange = null;

	// -------------------------------------------------------------------------

	@Override
	public void onConnectionEvent( StateChange stateChange )
	{
		// Any demo-mode transition ends the console session and connects again unless demo mode is
		// on, since the parameter set depends on demo mode.
		if ((stateChange == StateChange.DEMO_MODE_BECAME_DISABLED)
				|| (stateChange == StateChange.DEMO_MODE_BECAME_ENABLED)
				|| (stateChange == StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEFAULT_PARAMS_DEF_LIST)
				|| (stateChange == StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEMO_PARAMS_DEF_LIST)
				|| (stateChange == StateChange.DEMO_MODE_JUST_BECAME_ENABLED_LOAD_DEFAULT_PARAMS_DEF_LIST)
				|| (stateChange == StateChange.DEMO_MODE_JUST_BECAME_ENABLED_LOAD_DEMO_PARAMS_DEF_LIST))
			consoleConnector.reset();

		// update UI -----------------------------------------------------

		final EventDispatcher eventDispatcher = new EventDispatcher();

		// The updater gets this preference as owner and as listener, together with the raw change;
		// the handler field is the dispatch target.
		eventDispatcher.dispatch(new StateChangeUpdater(this, stateChange, this),
				null, handler, null, -1);
	}

	// -------------------------------------------------------------------------

	@Override
	public void onPreferenceUpdated()
	{
		// A null entered address means there is nothing to ping, so the title is left as it is.
		final InetAddress inetAddress = connectionHelper.getEnteredAddress();

		if (inetAddress != null)
		{
			final String ipAddress = inetAddress.getHostAddress();

			// Pings with the timeout dialog suppressed; on failure pingConsole returns
			// ERROR_ON_PING, so a title is still built.
			final PingResult pingResult = pingConsole(true, ipAddress,
					inetAddress);

			final String title = buildTitle(ipAddress, inetAddress, pingResult);

			// The title reaches the dialog through a runnable posted to the edit field.
			editText.post(new TitleUpdateRunnable(this, title));
		}
	}

	// -------------------------------------------------------------------------

	final void updateTitle( StateChange stateChange )
	{
		final InetAddress inetAddress = connectionHelper.getEnteredAddress();
		// A null entered address counts as invalid input: it selects the last branch below and
		// disables OK at the end.
		final boolean invalidInput = inetAddress == null;

		final String deviceDescription;
		boolean connectedToNewIpAddress = false;

		if (!invalidInput)
		{
			final ConnectionInfo connectionInfo = connectionManager.getConsole();
			final InetAddress connectedIpAddress = connectionInfo.getAddress();
			// True when the entered address equals the console's current address, which selects
			// the first title branch.
			connectedToNewIpAddress = inetAddress.equals(connectedIpAddress);

			final ConsoleType consoleType = connectionHelper.getConsoleType();

			// The description is the display name plus ", v" and the version when a non-empty
			// version is known, e.g. version 2.1 gives "<name>, v2.1". A null or UNKNOWN type
			// gives an empty string.
			if (consoleType != null && consoleType != ConsoleType.UNKNOWN)
			{
				final String productVersion = connectionHelper.getProductVersion();

				if (productVersion != null && !productVersion.equals(""))
					deviceDescription = consoleType.getDisplayName() + ", v"
							+ productVersion;
				else
					deviceDescription = consoleType.getDisplayName();
			}
			else
				deviceDescription = "";
		}
		else
			deviceDescription = "";

		boolean showConnectText = false;

		// ignoredChange is null, so a null or NO_CHANGE event is replaced by the change derived
		// from the console's current status, and the switches below never see null.
		if (stateChange == ignoredChange
				|| stateChange == StateChange.NO_CHANGE)
		{
			final ConnectionInfo connectionInfo = connectionManager.getConsole();
			stateChange = connectionManager.toStateChange(connectionInfo.getStatus());
		}

		final boolean networkIsAvailable = connectionManager.getNetworkState() == ConnectionState.CONNECTED;

		String title;
		if (connectedToNewIpAddress)
		{
			// Re-setting the text to itself fires the text watcher again. This happens only while
			// the dialog shows and the conflict flag and the field's error disagree (conflict
			// without error, or error without conflict). The cursor is then put back at the end.
			if (getDialog() != null
					&& getDialog().isShowing()
					&& ((connectionManager.hasIpConflict() && editText.getError() == null) || (!connectionManager
							.hasIpConflict() && editText.getError() != null)))
			{
				getEditText().setText(getEditText().getText());
				Selection
						.setSelection(editText.getText(), editText.length());
			}

			// Changes not listed here return early and leave the dialog unchanged.
			switch (stateChange)
			{
				case DEVICE_CONNECTION_STATUS_BECAME_AVAILABLE:
					title = resources
							.getString(R.string.preference_ip_address_console_title_ready_demo_mode);
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_CONNECTING:
					if (connectionManager.isDemoMode())
						title = resources
								.getString(R.string.preference_ip_address_console_title_unknown_demo_mode);
					else
						title = String
								.format(resources
										.getString(R.string.preference_ip_address_console_title_connecting),
										deviceDescription);
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_ESTABLISHED:
					title = String
							.format(resources
									.getString(R.string.preference_ip_address_console_title_connected),
									deviceDescription);
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_LOST:
					// With the network up, a lost connection shows a timeout title, which differs
					// when the console is flagged incompatible; without network the Wi-Fi title is
					// used.
					if (networkIsAvailable)
					{
						if (SettingsHelper.isConsoleIncompatible())
							title = String
									.format(resources
											.getString(R.string.preference_ip_address_console_title_disconnected_timeout_incompatible_console),
											deviceDescription);
						else
							title = String
									.format(resources
											.getString(R.string.preference_ip_address_console_title_disconnected_timeout),
											deviceDescription);
					}
					else
						title = resources
								.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
					break;
				case DEMO_MODE_BECAME_ENABLED:
					if (networkIsAvailable)
						title = String
								.format(resources
										.getString(R.string.preference_ip_address_console_title_ready_demo_mode),
										deviceDescription);
					else
						title = resources
								.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
					break;
				default:
					return;
			}
		}
		else if (!invalidInput)
		{
			// The entered address differs from the current console. Ping replies and timeouts
			// decide the title directly; anything else falls back to the helper's device status.
			switch (stateChange)
			{
				case DEVICE_RESPONSE_TO_PING:
					if (connectionManager.isDemoMode())
						title = resources
								.getString(R.string.preference_ip_address_console_title_ready_demo_mode);
					else
					{
						// This case and the AVAILABLE status below, both outside demo mode, are
						// the only ones that switch OK to the connect label.
						showConnectText = true;
						title = String
								.format(resources
										.getString(R.string.preference_ip_address_console_title_ready_confirm),
										deviceDescription);
					}
					break;
				case TIMEOUT_ON_PING:
					if (connectionManager.isDemoMode())
						title = resources
								.getString(R.string.preference_ip_address_console_title_unknown_demo_mode);
					else
					{
						if (SettingsHelper.isConsoleIncompatible())
							title = String
									.format(resources
											.getString(R.string.preference_ip_address_console_title_disconnected_timeout_incompatible_console),
											deviceDescription);
						else
							title = String
									.format(resources
											.getString(R.string.preference_ip_address_console_title_disconnected_timeout),
											deviceDescription);
					}
					break;
				default:
					switch (connectionHelper.getDeviceStatus())
					{
						case AVAILABLE:
							if (connectionManager.isDemoMode())
								title = resources
										.getString(R.string.preference_ip_address_console_title_ready_demo_mode);
							else
							{
								showConnectText = true;
								title = String.format(
										resources
												.getString(R.string.preference_ip_address_console_title_ready_confirm),
										deviceDescription);
							}
							break;
						case CONNECTED:
							title = String
									.format(resources
											.getString(R.string.preference_ip_address_console_title_connected),
											deviceDescription);
							break;
						case CONNECTING:
							if (connectionManager.isDemoMode())
								title = resources
										.getString(R.string.preference_ip_address_console_title_unknown_demo_mode);
							else
								title = String
										.format(resources
												.getString(R.string.preference_ip_address_console_title_connecting),
												deviceDescription);
							break;
						case DISCONNECTED:
							if (networkIsAvailable)
							{
								// When the network has just come up, the text is re-set to re-run
								// the text watcher, and the method returns without updating the
								// dialog.
								if (stateChange == StateChange.NETWORK_STATUS_BECAME_CONNECTED)
								{
									editText.setText(editText.getText());
									Selection.setSelection(
											editText.getText(),
											editText.length());
									return;
								}
								if (connectionManager.isDemoMode())
									title = resources
											.getString(R.string.preference_ip_address_console_title_unknown_demo_mode);
								else if (SettingsHelper.isConsoleIncompatible())
									title = String
											.format(resources
													.getString(R.string.preference_ip_address_console_title_disconnected_timeout_incompatible_console),
													deviceDescription);
								else
									title = String
											.format(resources
													.getString(R.string.preference_ip_address_console_title_disconnected_timeout),
													deviceDescription);
							}
							else
								title = resources
										.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
							break;
						default:
							title = resources
									.getString(R.string.preference_ip_address_console_title_default);
					}
			}
		}
		else
		{// invalid input
			// For invalid input the text is re-set while the dialog shows, which fires the watcher
			// again and keeps the cursor at the end.
			if (getDialog() != null && getDialog().isShowing())
			{
				getEditText().setText(getEditText().getText());
				Selection
						.setSelection(editText.getText(), editText.length());
			}

			if (networkIsAvailable)
				title = resources
						.getString(R.string.preference_ip_address_console_title_default);
			else
				title = resources
						.getString(R.string.preference_ip_address_console_title_disconnected_wifi);
		}

		// OK is enabled only for a parsed address, and updateDialog may still disable it when the
		// text equals the current console address.
		updateDialog(!invalidInput, showConnectText, title);
	}

	// -------------------------------------------------------------------------

	final void updateSummary( final StateChange currentStateChange )
	{
		// NO_CHANGE leaves the summary untouched; a null change is resolved from the console
		// status below.
		if (currentStateChange == StateChange.NO_CHANGE)
			return;

		StateChange stateChange = currentStateChange;

		if (stateChange == ignoredChange
				|| stateChange == StateChange.NO_CHANGE)
		{
			final ConnectionInfo connectionInfo = connectionManager.getConsole();
			stateChange = connectionManager.toStateChange(connectionInfo.getStatus());
		}

		// The summary always describes the console's current address, not the text being edited.
		final InetAddress connectedIpAddress = connectionManager.getConsole().getAddress();

		final boolean networkIsAvailable = connectionManager.getNetworkState() == ConnectionState.CONNECTED;

		final String summary;
		final String status;
		final String deviceInfo;

		// Check if there is a conflicting IP address.
		// In that case, no other ConnectionState change has to be evaluated.
		if (connectionManager.hasIpConflict())
		{
			summary = String
					.format(resources
							.getString(R.string.preference_ip_address_console_summary_ip_address_label),
							connectedIpAddress.getHostAddress());
			status = resources
					.getString(R.string.preference_ip_address_console_summary_ip_conflict);
			deviceInfo = buildDeviceSummary();
		}

		else if (connectedIpAddress != null)
		{
			final String connectedIpAddressStr = connectedIpAddress
					.getHostAddress();

			// Only the listed changes rewrite the summary; any other returns and keeps the
			// previous one. BECAME_LOST and NETWORK_STATUS_BECAME_NOT_CONNECTED share one case.
			switch (stateChange)
			{
				case DEMO_MODE_BECAME_ENABLED:
					summary = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_ip_address_label),
									connectedIpAddressStr);
					if (networkIsAvailable)
					{
						status = String
								.format(resources
										.getString(R.string.preference_ip_address_console_summary_status_label),
										resources
												.getString(R.string.preference_ip_address_console_summary_status_value_unknown_demo_mode));

						deviceInfo = buildDeviceSummary();
					}
					else
					{
						status = resources
								.getString(R.string.preference_ip_address_console_summary_disconnected_wifi);
						deviceInfo = "";
					}
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_CONNECTING:
					summary = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_ip_address_label),
									connectedIpAddressStr);

					if (connectionManager.isDemoMode())
						status = String
								.format(resources
										.getString(R.string.preference_ip_address_console_summary_status_label),
										resources
												.getString(R.string.preference_ip_address_console_summary_status_value_unknown_demo_mode));

					else
						status = String
								.format(resources
										.getString(R.string.preference_ip_address_console_summary_status_label),
										resources
												.getString(R.string.preference_ip_address_console_summary_status_value_connecting));

					deviceInfo = "";
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_AVAILABLE:
					summary = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_ip_address_label),
									connectedIpAddressStr);
					status = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_status_label),
									resources
											.getString(R.string.preference_ip_address_console_summary_status_value_unknown_demo_mode));

					deviceInfo = buildDeviceSummary();
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_ESTABLISHED:
					summary = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_ip_address_label),
									connectedIpAddressStr);
					status = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_status_label),
									resources
											.getString(R.string.preference_ip_address_console_summary_status_value_connected));

					deviceInfo = buildDeviceSummary();
					break;
				case DEVICE_CONNECTION_STATUS_BECAME_LOST:
				case NETWORK_STATUS_BECAME_NOT_CONNECTED:
					summary = String
							.format(resources
									.getString(R.string.preference_ip_address_console_summary_ip_address_label),
									connectedIpAddressStr);
					if (networkIsAvailable)
					{
						status = String
								.format(resources
										.getString(R.string.preference_ip_address_console_summary_status_label),
										resources
												.getString(R.string.preference_ip_address_console_summary_status_value_disconnected));

						deviceInfo = "";
					}
					else
					{
						status = resources
								.getString(R.string.preference_ip_address_console_summary_disconnected_wifi);
						deviceInfo = "";
					}
					break;
				default:
					return;
			}
		}

		else
		{
			// No valid IP address has been set.
			// If there is a WiFi connection, prompt the user to finally enter
			// the IP address of her console, otherwise tell her that there is
			// no WiFi connection.
			if (networkIsAvailable)
			{
				summary = String
						.format(resources
								.getString(R.string.preference_ip_address_console_summary_ip_address_label),
								resources
										.getString(R.string.preference_ip_address_console_summary_ip_address_value_no_valid_ip));
				status = String
						.format(resources
								.getString(R.string.preference_ip_address_console_summary_status_label),
								resources
										.getString(R.string.preference_ip_address_console_summary_status_value_disconnected));
				deviceInfo = "";
			}
			else
			{
				summary = "";
				status = resources
						.getString(R.string.preference_ip_address_console_summary_disconnected_wifi);
				deviceInfo = "";
			}
		}

		// Joined by setCombinedSummary, which drops separators around empty parts; e.g. with no
		// Wi-Fi and no address only the status line remains.
		setCombinedSummary(summary, status, deviceInfo);
	}

	// -------------------------------------------------------------------------

	private String buildDeviceSummary()
	{
		String deviceInfo;
		final ConnectionInfo connectionInfo = connectionManager.getConsole();
		final ConsoleType consoleType = connectionInfo.getConsoleType();
		final String productVersion = connectionInfo
				.getProductVersion();

		// Needs both a console type and a version from the current console; otherwise the device
		// part is empty and gets no separator.
		if (consoleType != null && productVersion != null)
		{
			deviceInfo = consoleType.getDisplayName() + ", ";
			// Adds "v" only when the version does not already start with v or V: "3.0" becomes
			// "v3.0", "V3.0" stays as is.
			if (!productVersion.toLowerCase().startsWith("v"))
				deviceInfo += "v";

			deviceInfo += productVersion;

			deviceInfo = String
					.format(resources
							.getString(R.string.preference_ip_address_console_summary_device_label),
							deviceInfo);
		}
		else
		{
			deviceInfo = "";
		}

		return deviceInfo;
	}

	// -------------------------------------------------------------------------

	private void setCombinedSummary( final String summary, final String status,
			final String deviceInfo )
	{
		// Example: summary "A", status "" and device "D" give "A\nD". The summary newline is kept,
		// and the status–device newline is skipped because status is empty.
		String allInfo = summary;

		if (summary.length() > 0)
		{
			// * Divide summary and status by newline, if the first is given
			allInfo += "\n";
		}

		allInfo += status;

		if (status.length() > 0 && deviceInfo.length() > 0)
		{
			// * Newline between status and device info, if both are given
			allInfo += "\n";
		}

		allInfo += deviceInfo;

		setSummary(allInfo);
	}
}
