/*
 * Shows channel indexes 0 up to the console's XLR count, e.g. 0 to 15 for 16.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup.pages;

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;

/**
 * The portrait main page: the input channels.
 */
public class MainFragment extends ChannelPage {

	@Override
	int[] channels(BaseConsole console) {
		return range(0, console.getInformation().getChannelCount().getXlrCount());
	}
}
