package com.velrario.android.control.app.monitor.model.mixbus;

import com.velrario.android.control.app.monitor.model.mixbus.selection.MixbusSelection;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.params.ParameterRegistry;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's mixbus selection. A selection is valid when it names a bus of the loaded parameter
 * definitions that is not the second bus of a linked pair (a linked pair is selected by its first
 * bus).
 */
public class MixbusSelectionFactory implements MixbusSelection {

	private static final MixbusSelectionFactory instance = new MixbusSelectionFactory();

	private final Set<Integer> linkedPairs = new HashSet<Integer>();
	/**
	 * Starts at -2, which isValid rejects unless the registry's bus range reaches below zero.
	 */
	private int selection = -2;

	public static MixbusSelectionFactory getInstance() {
		return instance;
	}

	@Override
	public synchronized void select(int mixbus) {
		selection = mixbus;
	}

	@Override
	public synchronized int getSelection() {
		return selection;
	}

	@Override
	public synchronized boolean isValid() {
		ParameterRegistry registry = AppContainer.getInstance().getParameterRegistry();
		if (selection < registry.getFirstIndex("BUS") || selection > registry.getLastIndex("BUS")) {
			return false;
		}
		// With bus 3 linked, bus 4 is the second bus of the pair and is not valid; bus 3 still is.
		return !(selection % 2 == 0 && linkedPairs.contains(selection - 1));
	}

	/** Whether bus b (odd) and bus b + 1 are linked. */
	public synchronized void setBusLinked(int bus, boolean linked) {
		if (linked) {
			// Keyed by the pair's odd first bus; isValid only looks up odd keys, so an even bus
			// here has no effect on it.
			linkedPairs.add(bus);
		}
		else {
			linkedPairs.remove(bus);
		}
	}
}
