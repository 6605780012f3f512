/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

public class UserInfo {
	private final String userName;
	private final Timestamp lastAccessTime;

	UserInfo(String userName, Timestamp lastAccessTime) {
		this.userName = userName;
		this.lastAccessTime = lastAccessTime;
	}

	public String getUserName() {
		return userName;
	}

	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}
}
