/*
 * Drives CLI.main command by command against a copy of the sample store, capturing standard output
 * and error through Sandbox, then reads the store back through JavaAPI to check what each command
 * changed. A fresh copy before every test keeps entry ids predictable: a new entry takes the
 * highest existing id plus one. Tests that change the ar_password setting or the default time zone
 * restore them in finally blocks, so later tests see the original values.
 */
package nornevel.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bmc.arsys.api.Entry;

class CLITest {

	@TempDir
	Path store;

	@BeforeEach
	void copyStore() throws Exception {
		Sandbox.useStoreCopy(store);
	}

	private static String[] cli(String... args) throws Exception {
		return Sandbox.run(() -> CLI.main(args));
	}

	/**
	 * get(0) throws if nothing matches, so this is used only for incident numbers known to exist.
	 */
	private static Entry incident(String number) {
		return new JavaAPI().queryEntrysByQual("'Incident Number' = \"" + number + "\"", JavaAPI.formNameHelpdesk).get(0);
	}

	@Test
	void createPrintsTheNewIncidentFoundInViewAndForm() throws Exception {
		// The new entry id is 000000000000005, and the incident number is INC followed by the last
		// 12 of those 15 digits.
		assertEquals("INC000000000005\n", cli("create", "4711", "IT Support", "HelpDesk Frontoffice", "Disk full")[0]);
		assertEquals(1, new JavaAPI().queryEntrysByQual("'Incident Number' = \"INC000000000005\"", JavaAPI.formNameIncident).size());
		Entry entry = incident("INC000000000005");
		// Enum fields are stored as indexes, so 1 here and 4 after resolve are indexes, not
		// labels.
		assertEquals("1", entry.get(7).toString());
		assertEquals("Disk full", entry.get(1000000151).toString());
		assertEquals("4711", entry.get(301735100).toString());
		assertEquals("HelpDesk Frontoffice", entry.get(1000000217).toString());
		assertEquals("User", entry.get(1000000018).toString());
		assertEquals("10", entry.get(304379051).toString());
	}

	@Test
	void resolveSetsResolvedOnce() throws Exception {
		assertTrue(cli("resolve", "INC000000000004")[0].contains("Entry #000000000000004 modified successfully."));
		assertEquals("4", incident("INC000000000004").get(7).toString());
		assertEquals("19000", incident("INC000000000004").get(1000000150).toString());
		// The second call prints the empty-list message, so resolving the same incident twice
		// changes nothing.
		assertTrue(cli("resolve", "INC000000000004")[0].contains("entryList is empty. Nothing to do."));
	}

	@Test
	void updateResolvesOpenIncidentsOfMcUeId12345() throws Exception {
		String out = cli("update")[0];
		assertTrue(out.contains("Entry #000000000000001 modified") && out.contains("Entry #000000000000002 modified"));
		// Incidents 3 and 4 must be left alone, and 4 keeps status 0. The message argument shows
		// the whole output if the check fails.
		assertFalse(out.contains("#000000000000003") || out.contains("#000000000000004"), out);
		assertEquals("0", incident("INC000000000004").get(7).toString());
		assertEquals("entryList is empty. Nothing to do.\n", cli("update")[0]);
	}

	@Test
	void worklogPrintsConstantsForEachWorklog() throws Exception {
		String out = cli("worklog", "INC000000000001")[0];
		// A limit of -1 keeps trailing empty pieces, so pieces minus 1 is the exact count of
		// declarations even when the output ends with one.
		assertEquals(30, out.split("public static final int ", -1).length - 1);
		assertTrue(out.contains("public static final int NUMBER_OF_ATTACHMENTS = 1000000365;\t\t // Number of Attachments"));
	}

	@Test
	void addworklogLinksANewWorklogToTheIncident() throws Exception {
		assertTrue(cli("addworklog", "INC000000000001", "Called back")[0].contains("entryIdOut=000000000000005"));
		List<Entry> worklogs = new JavaAPI().queryEntrysByQual("'Description' = \"Called back\"", JavaAPI.formNameWorkLog);
		assertEquals("OPERATOR1", worklogs.get(0).get(2).toString());
		assertEquals("INC000000000001", worklogs.get(0).get(1000000161).toString());
	}

	@Test
	void generatecodePrintsTheChangesFields() throws Exception {
		assertTrue(cli("generatecode", "CRQ000000000001")[0]
				.contains("public static final int INFRASTRUCTURE_CHANGE_ID = 1000000182;"));
		// Lower-case crq finds nothing, and the message shows the ID without its first three
		// characters.
		assertEquals("No data found for change ID 000000000001\n", cli("generatecode", "crq000000000001")[0]);
	}

	@Test
	void getentryblobWritesRecentAttachmentsAndSkipsUnusableNames() throws Exception {
		Path screenshot = Paths.get("/tmp/INC000000000001/000000000000001/screenshot.txt");
		Path vpnLog = Paths.get("/tmp/INC000000000004/000000000000003/vpn.log");
		Files.deleteIfExists(screenshot);
		Files.deleteIfExists(vpnLog);
		// Worklog 3 is 47 hours old, and the local time is 15:xx.
		Files.setLastModifiedTime(store.resolve("localhost/HPD:WorkLog/000000000000003.properties"),
				FileTime.fromMillis(System.currentTimeMillis() - 47 * 3600000L));
		TimeZone zone = TimeZone.getDefault();
		// For any UTC hour this gives an offset that makes the local hour 15, and the offset stays
		// within -12 to +11. At 10 UTC, (51 - 10) % 24 = 17, 17 - 12 = +5, so the zone is
		// GMT+05:00 and the local time is 15:xx.
		int offset = (51 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		String[] printed;
		try {
			printed = cli("getentryblob", "x");
		} finally {
			// The default time zone applies to the whole JVM, so it is restored even when the
			// command throws.
			TimeZone.setDefault(zone);
		}
		assertEquals("Printer says: paper jam in tray 2\n", Files.readString(screenshot));
		assertEquals("vpn: authentication timeout\n", Files.readString(vpnLog));
		assertFalse(printed[0].contains("old.txt"));
		// The skip message goes to standard error, which is element 1 of the Sandbox.run result.
		assertTrue(printed[1].contains("Skipping attachment with unusable file name: ../../escape.txt"));
	}

	@Test
	void tokenPrintsAndMarksActiveTokens() throws Exception {
		String out = cli("token")[0];
		// Two of the three sample tokens are printed and the third is not; the output is shown on
		// failure.
		assertTrue(out.contains("a1b2c3d4") && out.contains("c9d0e1f2") && !out.contains("e5f6a7b8"), out);
		List<Entry> tokens = new JavaAPI().queryEntrysByQual("'Short Description' = \"CHERWELLTOKEN\"", JavaAPI.formNameHelCherwellGetToken);
		assertEquals(List.of("000000000000001", "000000000000003"), List.of(tokens.get(0).getEntryId(), tokens.get(1).getEntryId()));
	}

	@Test
	void exportWritesTheFormDefinition() throws Exception {
		// The command writes exportdef.xml to the working directory rather than the store, so the
		// finally block removes it.
		Path file = Paths.get("exportdef.xml");
		try {
			cli("export", "HPD:WorkLog");
			assertTrue(Files.readString(file).contains("<field id=\"1000000365\" name=\"Number of Attachments\" type=\"INTEGER\"/>"));
		} finally {
			Files.deleteIfExists(file);
		}
	}

	@Test
	void supportgroupsWritesEnabledGroupsWithEmail() throws Exception {
		Path mrl = store.resolve("hel_ibrsd_bem_actions.mrl");
		assertEquals("File written: " + mrl + "\n", cli("supportgroups")[0]);
		String content = Files.readString(mrl);
		assertTrue(content.contains("'IT Support - HelpDesk Frontoffice'") && content.contains("'IT Support - Network Operations'"));
		assertFalse(content.contains("Building Services") || content.contains("Legacy Desk"));
		// With a wrong password the retrieval fails, and the next assertion checks that the file
		// written before is left unchanged.
		Configuration.getInstance().getProperties().setProperty("ar_password", "wrong");
		try {
			assertEquals("Retrieving the support groups failed, no file written.\n", cli("supportgroups")[0]);
			assertEquals(content, Files.readString(mrl));
		} finally {
			Configuration.getInstance().getProperties().setProperty("ar_password", "Demo123");
		}
	}

	@Test
	void unknownCommandPrintsUsage() throws Exception {
		assertTrue(cli("unknown")[0].startsWith("No GUI available and/or no valid command."));
	}

	@Test
	void wrongPasswordPrintsTheServersError() throws Exception {
		Configuration.getInstance().getProperties().setProperty("ar_password", "wrong");
		try {
			String errors = cli("create", "1", "IT Support", "HelpDesk Frontoffice", "x")[1];
			// The error stream carries the status list: the text Authentication failed, then the
			// user name Demo as its appended text.
			assertTrue(errors.contains("Remedy Login failed\nMessage type: Error\nStatus List:\nAuthentication failed\nDemo"), errors);
		} finally {
			Configuration.getInstance().getProperties().setProperty("ar_password", "Demo123");
		}
	}

	@Test
	void publicCallsPrintAnIncidentsFields() throws Exception {
		// The create form lacks Submit Date.
		Path create = store.resolve("localhost/" + JavaAPI.formNameIncidentCreate);
		// A view is a link to its form's folder, so deleting it and creating a real folder gives
		// the create form its own fields file and no entries.
		Files.delete(create);
		Files.createDirectory(create);
		// Only lines starting with "3;" are dropped, which removes field id 3 (Submit Date) and
		// keeps ids such as 30.
		Files.write(create.resolve("fields"), Files.readAllLines(store.resolve("localhost/HPD:Help Desk/fields")).stream()
				.filter(line -> !line.startsWith("3;")).toList());
		JavaAPI api = new JavaAPI();
		String out = Sandbox.run(() -> api.queryEntrysByID("000000000000001"))[0];
		assertTrue(out.contains("Incident Number: INC000000000001 , ID: 1000000161 , Field type: CHAR"), out);
		assertTrue(out.contains("Submit Date: 1765800000 , ID: 3 , Field type: TIME, DateTime value: "), out);
		// An unknown ID prints a message instead of throwing.
		assertTrue(Sandbox.run(() -> api.queryEntrysByID("999"))[0].contains("No data found for ID#999"));
		out = Sandbox.run(() -> api.displayFormFieldValues(JavaAPI.formNameHelpdesk, incident("INC000000000002")))[0];
		assertTrue(out.contains("Status = 2 , Field type: ENUM"), out);
	}
}
