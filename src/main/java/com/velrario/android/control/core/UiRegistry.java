package com.velrario.android.control.core;

import com.velrario.android.control.app.monitor.ui.common.statusbar.StatusBarHelper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The UI helpers shared by the screens, one of each class, and the ids of the values changed since
 * they were last shown.
 */
public class UiRegistry {

	private final Map<Class<?>, Object> helpers = new LinkedHashMap<Class<?>, Object>();
	private final Set<Integer> changed = new HashSet<Integer>();

	/** The helper of that class, created on first use. */
	public synchronized Object get(Class<?> helperClass) {
		Object helper = helpers.get(helperClass);
		if (helper == null) {
			try {
				helper = helperClass.newInstance();
			}
			catch (Exception e) {
				throw new IllegalStateException("cannot create " + helperClass.getName(), e);
			}
			helpers.put(helperClass, helper);
		}
		return helper;
	}

	/** Forgets the changed ids. */
	public synchronized void clear() {
		changed.clear();
	}

	/** Marks the ids changed and shows the current values in the helpers. */
	public synchronized void update(int[] ids) {
		for (int id : ids) {
			changed.add(id);
		}
		for (Object helper : helpers.values()) {
			if (helper instanceof StatusBarHelper) {
				((StatusBarHelper) helper).refresh();
			}
		}
	}
}
