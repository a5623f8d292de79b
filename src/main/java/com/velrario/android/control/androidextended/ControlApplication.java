/*
 * Keeps the running Application and its application context in static fields, so code without a
 * Context of its own can reach them. onCreate must run before getAppContext or getAppResources is
 * used. Until then both statics are null.
 */
package com.velrario.android.control.androidextended;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;

public class ControlApplication extends Application implements
        StateListener {

    private static boolean initialized = false;
    private static Context appContext = null;
    private static ControlApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any cap view is built, because their constructors pass this context
        // to a GestureDetector.
        appContext = getApplicationContext();
        instance = this;
    }

    public static ControlApplication getInstance() {
        return instance;
    }

    /**
     * Retrieve app resources from anywhere
     */
    public static Resources getAppResources() {
        // Throws NullPointerException if called before onCreate has set appContext.
        return appContext.getResources();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The callback body is empty, so state changes are received and ignored.
     */
    @Override
    public void onConnectionEvent(StateChange stateChange) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is one-way: nothing in this class sets it back to false.
     */
    public static void markInitialized() {
        ControlApplication.initialized = true;
    }

}
