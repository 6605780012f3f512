package ixsalin;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;

/**
 * Creates content for the export files in different formats.
 *
 */
public class FileContentGenerator {

	/*
	 * These private vars are only used for generating the file content, one of
	 * them will set depending of the underlying model.
	 */
	private ResultSet rs = null;
	/**
	 * Only the field matching the constructor used is set; generateContentFromResultSet needs the
	 * ResultSet constructor, the model methods need the list model one.
	 */
	private DefaultListModel<SupportGroup> data = null;

	/**
	 * Instantiates the content generator.
	 * 
	 * @param rs
	 *            The ResultSet against which the content will be generated from
	 */
	public FileContentGenerator(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * Instantiates the content generator.
	 * 
	 * @param data The list model/data against which the content will be generated from
	 */
	public FileContentGenerator(DefaultListModel<SupportGroup> data) {
		this.data = data;
	}

	/**
	 * Represents a content block inside an iBRSD BEM Action MRL file.
	 *
	 */
	public class CommandBlock {

		private String code;
		private String name;
		StringBuffer buffer = new StringBuffer();

		public CommandBlock(String code, String name) {
			this.code = code;
			this.name = name;
		}

		/**
		 * Appends the String s to the Stringbuffer with a System line separator
		 * 
		 * @param s
		 *            String to append to the Stringbuffer
		 */
		private void appendLine(String s) {
			this.buffer.append(s);
			this.buffer.append(System.lineSeparator());
		}

		private StringBuffer getBuffer() {
			return buffer;
		}

		/**
		 * Generates the content block as a String
		 */
		public String toString() {
			// Each call appends to the same buffer, so calling toString twice on one block returns
			// the block twice; the generators create a fresh block per group.
			appendLine("");
			appendLine("action 'Trigger Remedy Incident for Group'.'" + this.code + " - " + this.name + "':");
			appendLine("{");
			appendLine("   ['161-TRUESIGHT-ADMIN','161-TRUESIGHT-OPERATION','162-TRUESIGHT-ADMIN','162-TRUESIGHT-OPERATION','BIM_ADMIN','BIM_OPER','Full Access','BPPM Administrators', 'Administrators','Cloud Administrators', 'Data Collection Administrator','BPPM Monitoring Administrators', 'Monitoring Administrators', 'Event Administrator', 'Event Operator','BPPM Operators', 'Operators', 'Data Collection Operator', 'Event Operator Supervisor', 'Data Collection Supervisor','BPPM Supervisors', 'Supervisors', 'Service Administrators','BPPM Model Administrators', 'Model Administrators']");
			appendLine("} :");
			appendLine("   EVENT ($EV) where [$EV.status != CLOSED]");
			appendLine("   {");
			// If the event already carries an IBRSDBEM operation the rule returns 1; otherwise it
			// creates the incident and records the operation with opadd, so a later trigger on the
			// same event takes the first branch.
			appendLine("    if (opqry($EV, '', 'IBRSDBEM', $Result_CNT, $OP_NR)) then");
			appendLine("        {");
			appendLine("                action_return(1, \"Event already propagated to destination\");");
			appendLine("        }");
			appendLine("        else");
			appendLine("        {");
			appendLine("                $EV.hel_heat_company = 'ExampleCorp';");
			appendLine("                $EV.hel_heat_group = '" + this.name + "';");
			appendLine("                $EV.hel_heat_organization = '" + this.code + "';");
			appendLine("                # propagate_to(\"ibrsd\", $EV);");
			appendLine("                execute($EV, createincident, [command,'create'], YES);");
			appendLine("                opadd($EV,\"IBRSDBEM\", \"ibrsd\");");
			appendLine("                action_return(0, \"\");");
			appendLine("        }");
			appendLine("   }");
			appendLine("END");
			appendLine("");
			appendLine("");

			return getBuffer().toString();
		}
	}

	/**
	 * Generates the content for the MRL file based on the ResultSet data.
	 * 
	 * @return String which represents the file content of the MRL file
	 */
	public String generateContentFromResultSet() {

		StringBuffer result = new StringBuffer();
		try {
			// Column 1 is the code and column 2 the name. The ResultSet is consumed here, so a
			// second call returns an empty string; on SQLException the blocks built so far are
			// returned.
			while (rs.next()) {
				CommandBlock b = new CommandBlock(rs.getString(1), rs.getString(2));
				result.append(b.toString());
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Generates the content for the MRL file based on the list model data.
	 * 
	 * @return String which represents the file content of the MRL file
	 */
	public String generateContentFromModel() {

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			SupportGroup g = data.getElementAt(i);
			CommandBlock b = new CommandBlock(g.getCode(), g.getName());
			result.append(b.toString());
		}
		return result.toString();
	}

	/**
	 * Generates the content on the list model data suitable for csv files.
	 * 
	 * @return String which represents the file content in a csv format
	 */
	public String generateCSVContentFromModel() {

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			SupportGroup g = data.getElementAt(i);
			// One line per group, separated by a semicolon, e.g. code "A1" and name "Desk" give
			// "A1;Desk".
			result.append(g.getCode() + ";" + g.getName() + System.lineSeparator());
		}
		return result.toString();
	}

}
