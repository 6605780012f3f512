/*
 * Exercises SupportGroupHelper and FileContentGenerator. One test retrieves the groups over
 * JavaAPI from a copied store, renders a list cell, and writes the .mrl and .csv files into the
 * home folder. The other test feeds FileContentGenerator a ResultSet built as a dynamic proxy, so
 * no server is involved.
 */
package ixsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixsalin.swing.SupportGroupCellRenderer;
import nornevel.api.JavaAPI;
import nornevel.api.Sandbox;

class SupportGroupHelperTest {

	@TempDir
	Path home;

	/** What the window's Retrieve Groups, Generate File and Export as CSV buttons call. */
	@Test
	void retrieveGenerateAndExportAsCsv() throws Exception {
		// useStoreCopy also makes this folder user.home, and writeMrl and writeCsv are expected to
		// put their files there.
		Sandbox.useStoreCopy(home);
		SupportGroupHelper helper = new SupportGroupHelper(new JavaAPI());
		helper.populateListModel();
		DefaultListModel<SupportGroup> groups = helper.getListModel();
		assertEquals(2, groups.size());
		JLabel cell = (JLabel) new SupportGroupCellRenderer().getListCellRendererComponent(new JList<>(groups),
				groups.get(1), 1, false, false);
		assertEquals("IT Support - Network Operations", cell.getText());

		Path mrl = home.resolve("hel_ibrsd_bem_actions.mrl");
		assertEquals("File written: " + mrl, helper.writeMrl());
		// split drops trailing empty pieces, so pieces minus 1 counts the action blocks only while
		// text follows the last marker; two groups give three pieces.
		assertEquals(2, Files.readString(mrl).split("action 'Trigger Remedy Incident for Group'").length - 1);
		Path csv = home.resolve("hel_ibrsd_bem_actions.csv");
		assertEquals("File written: " + csv, helper.writeCsv());
		assertEquals(List.of("IT Support;HelpDesk Frontoffice", "IT Support;Network Operations"), Files.readAllLines(csv));
	}

	@Test
	void generatesOneBlockPerResultSetRow() {
		String[][] rows = { { "IT Support", "HelpDesk Frontoffice" }, { "Facilities", "Building Services" } };
		// row is an array so the lambda can change it, and it starts at -1 so the first next moves
		// to row 0.
		int[] row = { -1 };
		// next advances row and returns false once row reaches rows.length. Every other call reads
		// column args[0] of the current row, 1-based as in JDBC, so getString(2) on the second row
		// gives Building Services. The generator may therefore call only next and index getters.
		ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, method, args) -> method.getName().equals("next") ? ++row[0] < rows.length
						: rows[row[0]][(Integer) args[0] - 1]);
		String content = new FileContentGenerator(rs).generateContentFromResultSet();
		assertEquals(2, content.split("action 'Trigger Remedy Incident for Group'").length - 1);
		assertTrue(content.contains("$EV.hel_heat_organization = 'Facilities';"));
		assertTrue(content.contains("$EV.hel_heat_group = 'Building Services';"));
	}
}
