/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/** An item to export; only forms are served. */
public class StructItemInfo {
	private int type;
	final String name;

	public StructItemInfo(int type, String name, String[] selectedElements, int options) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
