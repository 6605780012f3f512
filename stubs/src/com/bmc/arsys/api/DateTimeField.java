/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.List;

public class DateTimeField extends Field {
	DateTimeField(int fieldId, String name) {
		super(fieldId, name, DataType.TIME, List.of());
	}
}
