package com.velrario.android.control.params;

import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one kind (paths alike but for their numbers), in the console model's order.
 */
public class Definition {

	private final List<IDataAdapter<?>> members = new ArrayList<IDataAdapter<?>>();

	/**
	 * Returns the new member's index; members are only ever appended, so an index once given stays
	 * valid.
	 */
	int add(IDataAdapter<?> adapter) {
		members.add(adapter);
		return members.size() - 1;
	}

	/** The value of the index-th parameter; a switch reads as the Integer 0 or 1, as sent over OSC. */
	public Object getValue(int index) {
		Object value = members.get(index).get();
		if (value instanceof Boolean) {
			// true gives 1, false gives 0; other values pass through unchanged.
			return ((Boolean) value) ? 1 : 0;
		}
		return value;
	}
}
