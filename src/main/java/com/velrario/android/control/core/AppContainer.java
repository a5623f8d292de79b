package com.velrario.android.control.core;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.config.util.ConfigStore;
import com.velrario.android.control.params.ParameterRegistry;
import com.velrario.android.control.session.ConsoleSession;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one instance of each module class the app is made of; created once, the modules are
 * instantiated by init.
 */
public class AppContainer {

	private static AppContainer instance;

	private final Class<?>[] moduleClasses;
	private final Map<Class<?>, Object> modules = new LinkedHashMap<Class<?>, Object>();
	/**
	 * Field initializers run before the constructor body, so ConsoleSession receives this
	 * container before moduleClasses is set.
	 */
	private final ConsoleSession session = new ConsoleSession(this);
	private final UiRegistry uiRegistry = new UiRegistry();
	private ParameterRegistry parameterRegistry;

	private AppContainer(Class<?>... moduleClasses) {
		this.moduleClasses = moduleClasses;
	}

	/** The container of the process: created by the first call, later calls return it. */
	public static synchronized AppContainer create(Class<?>... moduleClasses) {
		// Later calls return the first container and ignore their module classes.
		if (instance == null) {
			instance = new AppContainer(moduleClasses);
		}
		return instance;
	}

	/**
	 * Null until create has been called.
	 */
	public static AppContainer getInstance() {
		return instance;
	}

	/** Whether the app went through its startup in this process (ControlApplication.prepare). */
	public static boolean isReady() {
		return ControlApplication.isInitialized();
	}

	public synchronized void init() {
		// Runs once. With no module classes, modules stays empty and each call loops over nothing.
		if (!modules.isEmpty()) {
			return;
		}
		for (Class<?> moduleClass : moduleClasses) {
			try {
				// Each module needs an accessible no-argument constructor. A failure keeps the
				// modules made so far, and any later init then returns at once.
				modules.put(moduleClass, moduleClass.newInstance());
			}
			catch (Exception e) {
				throw new IllegalStateException("cannot create module " + moduleClass.getName(), e);
			}
		}
	}

	/** The module instance of that class, null when the container has none. */
	public Object get(Class<?> moduleClass) {
		return modules.get(moduleClass);
	}

	public ConsoleSession getEventDispatcher() {
		return session;
	}

	public UiRegistry getUiRegistry() {
		return uiRegistry;
	}

	/** Loads the parameter definitions again: the demo list or the default one (ConfigStore). */
	public synchronized void reloadParamDefs() {
		// Demo mode is read at load time; a later ConfigStore change takes effect only on the next
		// reload.
		parameterRegistry = new ParameterRegistry(ConfigStore.isDemoMode());
	}

	public synchronized ParameterRegistry getParameterRegistry() {
		// Loaded on first use.
		if (parameterRegistry == null) {
			reloadParamDefs();
		}
		return parameterRegistry;
	}

	/** The parameter definitions grouped by kind, with the paths of all of them. */
	public ParameterRegistry getGroupedParamDefs() {
		// The same object getParameterRegistry returns.
		return getParameterRegistry();
	}

	/** The mixbuses of the loaded parameter definitions; none before they are loaded. */
	public synchronized List getMixbuses() {
		// Doesn't trigger a load; each call before loading returns a new empty list.
		return parameterRegistry == null ? new java.util.ArrayList() : parameterRegistry.getMixbuses();
	}
}
