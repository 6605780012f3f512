/*
 * Runs one command, chosen by the first argument (case ignored) and the exact argument count. Each
 * branch builds its own JavaAPI, whose methods read server settings from Configuration, and passes
 * the other arguments to one or two of its calls. Incident and change numbers are cut down to
 * allowed characters before they are quoted into qualification strings. Input that matches no
 * branch prints the usage text and then tries to open the support group GUI.
 */
package nornevel.api;

import com.bmc.arsys.api.Entry;

import java.util.List;

import ixsalin.SupportGroupHelper;
import ixsalin.IxsaLinCLI;
import ixsalin.IxsaLinGUI;

public class CLI {

	
	/**
	 * A simple CLI tool using the Java API to read and manipulate records on an
	 * ITSM/BMC Remedy system
	 */
	
	
	public static void main(String[] args) throws InterruptedException  {

		// Quite an ugly way to implement the CLI, but it should work.
		if (args.length == 5 && args[0].equalsIgnoreCase("create")) {
			// Create an event object with all needed attributes.
			Event event = new Event();
			// Positions are fixed: mcUeId, support organisation, assigned group, message; the
			// support company keeps Event's default.
			event.setMcUeId(args[1]);
			event.setSupportOrganisation(args[2]);
			event.setAssignedGroup(args[3]);
			event.setMessage(args[4]);

			JavaAPI api = new JavaAPI();
			api.createEntryForEvent(event);
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("getentryblob")) {
			JavaAPI api = new JavaAPI();
			api.getEntryBlob(args[1]);
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("export")) {
			String form = args[1];
			JavaAPI api = new JavaAPI();
			api.exportDef(form);
			
		} else if (args.length == 1 && args[0].equalsIgnoreCase("supportgroups")) {
			// Launch the support group tool on the command line
			JavaAPI api = new JavaAPI();
			// Starts the text-mode support group tool on a helper bound to this API.
			new IxsaLinCLI(new SupportGroupHelper(api));

		} else if (args.length == 1 && args[0].equalsIgnoreCase("token")) {
			JavaAPI api = new JavaAPI();
			api.getTokenEntry();
			
		} else if (args.length == 1 && args[0].equalsIgnoreCase("update")) {
			JavaAPI api = new JavaAPI();
			// Sets to Resolved, through modifyEntries, every incident whose status comes before
			// Resolved and whose mc_ueid is 12345.
			List<Entry> entryList = api.queryEntrysByQual("( 'Status' < \"Resolved\" AND 'mc_ueid' = \"12345\" )", JavaAPI.formNameIncident );
			api.modifyEntries(entryList);
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("resolve")) {
			JavaAPI api = new JavaAPI();
			String incidentNumber = args[1];
			
			// Keeps only I, N, C, digits and '+', case-sensitively: "inc-000123" becomes "000123",
			// so the lower-case prefix is lost.
			incidentNumber = incidentNumber.replaceAll("[^INC0-9+]", "");
			
			System.out.println(String.format("incidentNumber: %s", incidentNumber));
			
			List<Entry> entryList = api.queryEntrysByQual("( 'Status' < \"Resolved\" AND 'Incident Number' = \""+ incidentNumber +"\" )", JavaAPI.formNameIncident );
			api.modifyEntries(entryList);
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("worklog")) {
			JavaAPI api = new JavaAPI();
			String incidentNumber = args[1];
			
			incidentNumber = incidentNumber.replaceAll("[^INC0-9+]", "");
			
			System.out.println(String.format("incidentNumber: %s", incidentNumber));
			
			List<Entry> entryList = api.queryEntrysByQual("( 'Incident Number' = \""+ incidentNumber +"\" )", JavaAPI.formNameWorkLog );
			api.displayWorklog(entryList);
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("generatecode")) {
			JavaAPI api = new JavaAPI();
			String number = args[1];
			
			// The same filter for change IDs, keeping C, R and Q: "CRQ-0042" becomes "CRQ0042".
			number = number.replaceAll("[^CRQ0-9+]", "");
						
			List<Entry> entryList = api.queryEntrysByQual("( 'Infrastructure Change ID' = \""+ number +"\" )", JavaAPI.formNameInfrChgReq );

			// Only the first match is shown.
			if (entryList.isEmpty()) {
				System.out.println("No data found for change ID " + number);
				return;
			}
			Entry entry = entryList.get(0);
			// Prints each field of the entry as a Java int constant declaration named after its
			// field name.
			api.displayFormFields(JavaAPI.formNameInfrChgReq, entry);

			
		} else if (args.length == 3 && args[0].equalsIgnoreCase("addworklog")) {
			JavaAPI api = new JavaAPI();
			System.out.println("addworklog...");
			String incidentNumber = args[1];
			
			incidentNumber = incidentNumber.replaceAll("[^INC0-9+]", "");
			
			System.out.println(String.format("incidentNumber: %s", incidentNumber));
			
			api.queryEntrysByQual("( 'Incident Number' = \""+ incidentNumber +"\" )", JavaAPI.formNameWorkLog );
			
			// Files the work log under the fixed submitter OPERATOR1, with the third argument as
			// its text.
			api.createWorklog("OPERATOR1", incidentNumber, args[2]);
		} else {
			System.out.println(
					"No GUI available and/or no valid command. Valid commands are: \n"
					+ "create mcUeId supportOrganisation assignedGroup message\n"
					+ "export form\n"
					+ "supportgroups\n"
					+ "update\n"
					+ "resolve incidentnumber\n"
					+ "worklog incidentnumber\n"
					+ "addworklog incidentnumber worklogtext\n");

			// Any exception from building the API or the GUI is ignored, so the usage text may be
			// the only output.
			try {
				JavaAPI api = new JavaAPI();
				new IxsaLinGUI(new SupportGroupHelper(api));
			} catch (Exception e) {
				// ignore
			}
		}
	}

}
