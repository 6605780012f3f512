/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/** Sort on a field: order 1 ascending, 2 descending. */
public class SortInfo {
	final int fieldId;
	final int order;

	public SortInfo(int fieldId, int order) {
		this.fieldId = fieldId;
		this.order = order;
	}
}
