/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.TreeMap;

/** Field id to value, ordered by field id. */
public class Entry extends TreeMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
	String entryId;

	public String getEntryId() {
		return entryId;
	}
}
