/*
 * Shows the channels from the first aux input through the last FX return.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup.pages;

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;
import com.velrario.android.control.app.x32q.data.network.console.ChannelCountInformation;

/**
 * The portrait aux page: the aux inputs and the FX returns.
 */
public class AuxFragment extends ChannelPage {

	@Override
	int[] channels(BaseConsole console) {
		ChannelCountInformation count = console.getInformation().getChannelCount();
		// The count is measured from the aux offset, e.g. aux at 32 and FX returns at 40 with 8
		// give 40 + 8 - 32 = 16, so indexes 32 to 47.
		return range(count.getAuxInOffset(), count.getFxReturnOffset() + count.getFxReturnCount() - count.getAuxInOffset());
	}
}
