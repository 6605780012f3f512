/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.List;

public class Field {
	private final int fieldId;
	private final String name;
	private final DataType dataType;
	/** Enum labels; a label's position is its stored index. */
	final List<String> labels;

	Field(int fieldId, String name, DataType dataType, List<String> labels) {
		this.fieldId = fieldId;
		this.name = name;
		this.dataType = dataType;
		this.labels = labels;
	}

	public int getFieldID() {
		return fieldId;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
