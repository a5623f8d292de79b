package com.velrario.android.control.analyzer;

import android.app.Activity;

/**
 * The analyzer screen, reached from the main screen's options menu.
 */
public class AnalyzerActivity extends Activity {
}
