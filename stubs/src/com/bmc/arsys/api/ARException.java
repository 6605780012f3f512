/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

import java.util.List;

public class ARException extends Exception {
	private static final long serialVersionUID = 1L;
	final List<StatusInfo> status;

	ARException(String text, String appendedText) {
		super("ERROR: " + text + (appendedText == null ? "" : "; " + appendedText));
		status = List.of(new StatusInfo(2, text, appendedText));
	}
}
