/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

public class StatusHistoryItem {
	private final Timestamp timestamp;
	private final String user;

	StatusHistoryItem(Timestamp timestamp, String user) {
		this.timestamp = timestamp;
		this.user = user;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getUser() {
		return user;
	}
}
