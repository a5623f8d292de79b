package com.velrario.android.control.app.monitor.model.mixbus.selection;

/**
 * The mixbus the monitor mix is made for.
 */
public interface MixbusSelection {

	/**
	 * Accepts any value; isValid tells whether it can be used.
	 */
	void select(int mixbus);

	boolean isValid();

	int getSelection();
}
