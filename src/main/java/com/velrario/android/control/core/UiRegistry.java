/*
 * Keeps one lazily created helper per class, built through its no-argument constructor, and lets
 * update refresh each StatusBarHelper among them.
 */
package com.velrario.android.control.core;

import com.velrario.android.control.app.monitor.ui.common.statusbar.StatusBarHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiRegistry {

	private final Map<Class<?>, Object> helpers = new LinkedHashMap<Class<?>, Object>();

	/** The helper of that class, created on first use. */
	public synchronized Object get(Class<?> helperClass) {
		Object helper = helpers.get(helperClass);
		if (helper == null) {
			try {
				// A class without an accessible no-argument constructor ends in
				// IllegalStateException, and nothing is stored.
				helper = helperClass.newInstance();
			}
			catch (Exception e) {
				throw new IllegalStateException("cannot create " + helperClass.getName(), e);
			}
			helpers.put(helperClass, helper);
		}
		return helper;
	}

	public synchronized void clear() {
	}

	/** Shows the current values in the helpers. */
	public synchronized void update(int[] ids) {
		// Helpers are refreshed in the order they were first created.
		for (Object helper : helpers.values()) {
			if (helper instanceof StatusBarHelper) {
				((StatusBarHelper) helper).refresh();
			}
		}
	}
}
