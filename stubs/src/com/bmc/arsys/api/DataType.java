/* Stand-in for the AR System Java API, which no registry serves: written from this project's calls; README.md describes it. */
package com.bmc.arsys.api;

/** The data types of the fields in the store's fields files. */
public enum DataType {
	CHAR, INTEGER, ENUM, TIME, ATTACHMENT
}
