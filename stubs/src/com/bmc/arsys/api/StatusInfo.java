/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

public class StatusInfo {
	private final int messageType;
	private final String messageText;
	private final String appendedText;

	StatusInfo(int messageType, String messageText, String appendedText) {
		this.messageType = messageType;
		this.messageText = messageText;
		this.appendedText = appendedText;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getMessageText() {
		return messageText;
	}

	public String getAppendedText() {
		return appendedText;
	}
}
