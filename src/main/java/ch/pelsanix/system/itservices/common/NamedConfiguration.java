/*
 * Loads a properties file from the classpath once and gives every caller the same Properties
 * object. The first getInstance call builds the single instance, and later calls ignore their
 * fileName and return that first result. The constructor ends the process if the load fails.
 */
package ch.pelsanix.system.itservices.common;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NamedConfiguration {

	public static NamedConfiguration getInstance(final String fileName) {
		if (instance == null) {

			instance = new NamedConfiguration(fileName);
		}
		return instance;
	}
	private static NamedConfiguration instance = null;
	private static final Logger LOGGER = Logger.getLogger(NamedConfiguration.class.getName());
	private Properties config = null;

	/**
	 * When loading fails the whole JVM exits here with status 1, so getProperties is never reached
	 * on a failed load.
	 */
	private NamedConfiguration(final String fileName) {
		boolean result = loadConfig(fileName);
		if (!result) {
			System.exit(1);
		}
	}

	public Properties getProperties() {
		return config;
	}

	private boolean loadConfig(final String fileName) {
		try {
			InputStream input;
			input = NamedConfiguration.class.getClassLoader().getResourceAsStream(fileName);
			// getResourceAsStream returns null when no resource of that name is on the classpath,
			// so this case counts as a failed load.
			if (input == null) {
				LOGGER.log(Level.SEVERE, "Unable to find " + fileName);
				return false;
			}
			config = new Properties();
			config.load(input);
			input.close();
			return true;

		} catch (Exception e) {
			// Any exception, such as an I/O error from load, is logged without its stack trace and
			// reported as failure.
			LOGGER.log(Level.SEVERE, "Exception in Configuration");
			return false;
		}
	}

}
