/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.Date;

/** A date-time in seconds since 1970, as the store keeps it. */
public class Timestamp {
	final long seconds;

	Timestamp(long seconds) {
		this.seconds = seconds;
	}

	public Date toDate() {
		return new Date(seconds * 1000);
	}

	public String toString() {
		return String.valueOf(seconds);
	}
}
