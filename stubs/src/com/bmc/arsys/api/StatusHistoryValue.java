/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.ArrayList;

/** Status history: per status, seconds 0x04 user, each item ended by 0x03; an empty item is null. */
public class StatusHistoryValue extends ArrayList<StatusHistoryItem> {
	private static final long serialVersionUID = 1L;

	public static StatusHistoryValue decode(String text) {
		StatusHistoryValue history = new StatusHistoryValue();
		for (String item : text.split("\u0003")) {
			String[] parts = item.split("\u0004");
			history.add(parts.length < 2 ? null : new StatusHistoryItem(new Timestamp(Long.parseLong(parts[0])), parts[1]));
		}
		return history;
	}
}
