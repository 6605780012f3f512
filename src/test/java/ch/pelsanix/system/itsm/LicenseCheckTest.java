/*
 * Runs LicenseCheck.main against a fresh copy of the sample store, then reads back from MariaDB
 * the rows that the newest check run recorded. Each test copies the store first because one test
 * rewrites a server's users.properties. lastRun takes its connection settings from
 * licensecheck.properties and flattens each row into one string, so a whole run can be compared as
 * a single list.
 */
package ch.pelsanix.system.itsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.pelsanix.system.itservices.common.NamedConfiguration;
import nornevel.api.Sandbox;

/** Needs the MariaDB schema of src/main/sql/licensecheck.sql, as .ci/run loads it. */
class LicenseCheckTest {

	@TempDir
	Path store;

	@BeforeEach
	void copyStore() throws Exception {
		// Sandbox points arsys.store and user.home at the temporary copy, so a file changed by one
		// test does not reach the next.
		Sandbox.useStoreCopy(store);
	}

	/** The rows of the newest run: server, user, application, license type, connect time. */
	private static List<String> lastRun() throws Exception {
		Properties db = NamedConfiguration.getInstance("licensecheck.properties").getProperties();
		List<String> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(db.getProperty("DBURL"), db.getProperty("DBUSER"),
				db.getProperty("DBPASSWORD"))) {
			// Only rows of the run with the highest ID are read, so rows left by earlier runs do
			// not count. ORDER BY keeps the list order stable for assertEquals.
			ResultSet rs = connection.createStatement().executeQuery("SELECT SOURCE, USER_NAME, APPLICATION_NAME, "
					+ "WRITE_LICENSE, CONNECT_TS FROM ARADM.X_HEL_LICENSE_CHECK WHERE CHECK_ID = "
					+ "(SELECT MAX(ID) FROM ARADM.X_HEL_LICENSE_CHECK_RUN) ORDER BY SOURCE, USER_NAME");
			while (rs.next()) {
				// The timestamp is cut to whole seconds, e.g. 1765870000123 ms becomes 1765870000.
				rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " "
						+ rs.getTimestamp(5).getTime() / 1000);
			}
		}
		return rows;
	}

	@Test
	void copiesQualifyingEntriesOfBothServers() throws Exception {
		assertEquals("...", Sandbox.run(() -> LicenseCheck.main(new String[0]))[0]);
		assertEquals(List.of("arserver1.example alice Incident Management Floating 1765870000",
				"arserver1.example bob Change Management Fixed 1765871000",
				"arserver2.example dave Problem Management Floating 1765873000"), lastRun());
	}

	@Test
	void aServerRefusingTheUserLeavesTheOthersRows() throws Exception {
		// Without an entry for the configured user, login on arserver1.example fails with
		// Authentication failed, while arserver2.example still adds its row.
		Files.writeString(store.resolve("arserver1.example/users.properties"), "someone=else\n");
		assertTrue(Sandbox.run(() -> LicenseCheck.main(new String[0]))[0].startsWith("ERROR: Authentication failed"));
		assertEquals(List.of("arserver2.example dave Problem Management Floating 1765873000"), lastRun());
	}
}
