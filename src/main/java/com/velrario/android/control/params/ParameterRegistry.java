package com.velrario.android.control.params;

import com.velrario.android.control.app.x32q.data.network.NetworkBridge;
import com.velrario.android.control.app.x32q.data.network.X32NetworkIO;
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;
import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataAdapter;
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory;
import com.velrario.android.control.app.x32q.service.MXQService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parameter definitions of a console model by OSC path. The demo list is the demo console's
 * model (an X32) with its own values; the default list is the model of the console the service is
 * connected to, with the values synced from it (an X32 model while there is none).
 */
public class ParameterRegistry {

	/** The demo console: the factory's X32. */
	private static final int DEMO_CONSOLE = 4;

	private final BaseConsole console;
	private final boolean demo;
	/**
	 * Linked, so getPaths lists the paths in the order the bridge gave them.
	 */
	private final Map<String, ParameterRef> refs = new LinkedHashMap<String, ParameterRef>();
	private final Map<String, Definition> definitions = new HashMap<String, Definition>();

	public ParameterRegistry(boolean demo) {
		this.demo = demo;
		VelrarioConsoleFactory factory = new VelrarioConsoleFactory();
		MXQService service = MXQService.Companion.getInstance();
		// In demo mode or without a running service, no live bridge or model is taken.
		NetworkBridge bridge = demo || service == null ? null : service.getNetworkBridge();
		BaseConsole model = demo || service == null ? null : service.getConsole();
		// Falls back to a model set up on a bridge of its own in offline mode, so the registry
		// always has paths.
		if (bridge == null || model == null) {
			model = demo ? factory.getConsole(DEMO_CONSOLE) : factory.getLatestConsole("X32");
			bridge = new NetworkBridge(new X32NetworkIO());
			model.setup(bridge, false);
			bridge.startOfflineMode();
		}
		console = model;
		for (Map.Entry<String, IDataAdapter<?>> entry : bridge.getDataAdapters().entrySet()) {
			// Every run of digits becomes #, so "/ch/01/mix/fader" and "/ch/02/mix/fader" share
			// the kind "/ch/#/mix/fader".
			String kind = entry.getKey().replaceAll("\\d+", "#");
			Definition definition = definitions.get(kind);
			if (definition == null) {
				definition = new Definition();
				definitions.put(kind, definition);
			}
			// Members of a kind follow the bridge's adapter order, and each ref keeps its member's
			// index.
			refs.put(entry.getKey(), new ParameterRef(definition, definition.add(entry.getValue())));
		}
	}

	public boolean isDemo() {
		return demo;
	}

	public BaseConsole getConsole() {
		return console;
	}

	public Set<String> getPaths() {
		return refs.keySet();
	}

	/** The parameter at that path; null when there is none (create is not supported). */
	public ParameterRef find(String path, boolean create) {
		// The create flag is ignored; unknown paths always give null.
		return refs.get(path);
	}

	public Definition getDefinition(String path) {
		ParameterRef ref = refs.get(path);
		return ref == null ? null : ref.getDefinition();
	}

	/** The first number of that kind of channel ("BUS"), counted from 1. */
	public int getFirstIndex(String kind) {
		// Always 1, whatever the kind.
		return 1;
	}

	/** The last number of that kind of channel ("BUS"). */
	public int getLastIndex(String kind) {
		// Only "BUS" is known; any other kind gives 0.
		return "BUS".equals(kind) ? console.getInformation().getChannelCount().getBusCount() : 0;
	}

	public List getMixbuses() {
		List buses = new ArrayList();
		// Buses sit in the channel array from the bus offset on: with offset 32 and 16 buses,
		// entries 32 to 47.
		int offset = console.getInformation().getChannelCount().getBusOffset();
		for (int i = 0; i < getLastIndex("BUS"); i++) {
			buses.add(console.getChannels()[offset + i]);
		}
		return buses;
	}
}
