package com.velrario.android.control.params;

/**
 * A parameter: its definition and its index in it.
 */
public class ParameterRef {

	private final Definition definition;
	private final int index;

	/**
	 * Built by the registry with the index Definition.add returned.
	 */
	ParameterRef(Definition definition, int index) {
		this.definition = definition;
		this.index = index;
	}

	public Definition getDefinition() {
		return definition;
	}

	public int getIndex() {
		return index;
	}
}
