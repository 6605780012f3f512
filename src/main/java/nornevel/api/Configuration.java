package nornevel.api;

import ch.pelsanix.system.itservices.common.NamedConfiguration;

/**
 * The settings of JavaAPI and GetViaProxy: NamedConfiguration with the file nornevel.properties
 * from the class path.
 */
public class Configuration {

	public static NamedConfiguration getInstance() {
		return NamedConfiguration.getInstance("nornevel.properties");
	}
}
