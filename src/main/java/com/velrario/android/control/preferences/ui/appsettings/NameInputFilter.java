package com.velrario.android.control.preferences.ui.appsettings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through the characters an MCA name may hold: ASCII letters, digits and the symbols
 * - _ . + # & ( ) /. Other characters, whitespace among them, are left out; with report on, the
 * screen tells about the first one left out.
 */
public class NameInputFilter implements InputFilter {

	private static final String SYMBOLS = "-_.+#&()/";

	private final ActivityPreferenceAppSettings activity;
	private final boolean report;

	public NameInputFilter(ActivityPreferenceAppSettings activity, boolean report) {
		this.activity = activity;
		this.report = report;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder accepted = new StringBuilder();
		Character refused = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// c < 128 limits isLetterOrDigit to ASCII; without it, accented letters and digits of
			// other scripts would pass.
			if (c < 128 && (Character.isLetterOrDigit(c) || SYMBOLS.indexOf(c) >= 0)) {
				accepted.append(c);
			}
			else if (refused == null) {
				// Only the first refused character is kept; for "a b!" the result is "ab" and the
				// space is reported.
				refused = c;
			}
		}
		if (refused == null) {
			// null keeps the input as typed, spans included.
			return null;
		}
		if (report) {
			ActivityPreferenceAppSettings.dispatchSettingsChar(activity, refused);
		}
		return accepted;
	}
}
