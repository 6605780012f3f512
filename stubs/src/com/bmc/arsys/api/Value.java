/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/** A field value: String, Integer (also enum index), Timestamp, or null for an empty field. */
public class Value {
	private final Object value;

	public Value(Object value) {
		this.value = value;
	}

	/** The field's data type on the form decides how the value is stored. */
	public Value(Object value, DataType dataType) {
		this(value);
	}

	public Object getValue() {
		return value;
	}

	public int getIntValue() {
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}
}
