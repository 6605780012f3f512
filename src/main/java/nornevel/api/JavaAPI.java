package nornevel.api;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.DateTimeField;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.SortInfo;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.StructItemInfo;
import com.bmc.arsys.api.Timestamp;
import com.bmc.arsys.api.Value;
import com.bmc.arsys.api.WorkflowLockInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Each public operation builds its own ARServerUser from Configuration and logs it out in a
 * finally block, so no connection is shared between calls.
 */
public class JavaAPI {
	/**
	 * A simple class using the Java API to read and manipulate records on an
	 * ITSM/BMC Remedy system
	 */
	
	public static String formNameIncidentCreate = "HPD:IncidentInterface_Create";
	public static String formNameIncident = "HPD:IncidentInterface";
	public static String formNameHelpdesk = "HPD:Help Desk";
	public static String formNameWorkLog = "HPD:WorkLog";
	public static String formNameSupportGroup = "CTM:Support Group";
	public static String formNameInfrChgReq = "CHG:Infrastructure Change";
	public static String formNameHelCherwellGetToken = "_HEL:CherwellGetToken"; 
	
	
	/**
	 * Creates a connection context 
	 * @param arServer BMC Server name
	 * @param arPort	BMC Port number or null
	 * @param arUser	BMC user aka username
	 * @param arPassword BMC password 
	 * @return 	BMC user context, ARServerUser object
	 */
	
	public ARServerUser createARServerContext(String arServer, Integer arPort, String arUser, String arPassword) {
		ARServerUser server = new ARServerUser();
		server.setServer(arServer);
		// With a null port the library default stays in place. getARServerUser always passes one.
		if (arPort != null) { server.setPort(arPort); }
		server.setUser(arUser);
		server.setPassword(arPassword);
		return server;
	} 

	/**
	 * Log in to BMC Remedy server
	 * @param arServerContext	BMC server context
	 * @return True if everything was all right, False otherwise
	 */
	public boolean login(ARServerUser arServerContext) {
		// Failure is reported to stderr and signalled by false; nothing is thrown.
		try {
			arServerContext.login();
		} catch (ARException e) {
			handleException(arServerContext, e, "Remedy Login failed");
			return false;
		}
		return true;
	}

	/**
	 * Log out from the BMC server
	 * @param arServerContext BMC Server context
	 */
	public void logout(ARServerUser arServerContext) {
		arServerContext.logout();
	}

	/**
	 * For every ACTIVE token entry, prints several field values, writes "CHERWELLTOKEN" into field
	 * 8 and saves the entry back. Any exception, including a null query result, is printed and ends
	 * the run.
	 */
	public void getTokenEntry() {
		ARServerUser server = getARServerUser();

			String tokenQualificationStr = "'cher_token_status' = \"ACTIVE\"";
			try {
				List<Entry> list = queryEntrysByQual(tokenQualificationStr, formNameHelCherwellGetToken);
				for (int k = 0; k < list.size(); k++) {
					Entry entry = list.get(k);
					Value value = entry.get(536870913);
					String token = value.toString();
					System.out.println(token);
					System.out.println(entry.get(536870917).toString());
					System.out.println(entry.get(536870918).toString());
					System.out.println(entry.get(536870957).toString());
					System.out.println(entry.get(5).toString());
					System.out.println(entry.get(8).toString());
					entry.put(8, new Value("CHERWELLTOKEN"));
					server.setEntry(formNameHelCherwellGetToken, entry.getEntryId(), entry, null, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				logout(server);
			}
					
	}

	public void getEntryBlob(String entryID) {

		String incidentNumber;
		String worklogId;
		ARServerUser server = getARServerUser();

			// Selects open incidents of one assigned group, excluding resolved, closed and
			// cancelled ones.
			String incidentQualificationStr =
					"'Assigned Group' = \"HelpDesk Frontoffice\" AND 'Status' != \"Resolved\" AND 'Status' != \"Closed\" AND 'Status' != \"Cancelled\"";
			
			try {
				List<Entry> incidentList = queryEntrysByQual(incidentQualificationStr, formNameHelpdesk);
				System.out.println("Incidents: "+ incidentList.size());

				for (int k = 0; k < incidentList.size(); k++) {
					Entry incidentEntry = incidentList.get(k);
					String incidentId = incidentEntry.get(1000000161).toString();
					System.out.println(incidentId);

					// get worklog entries
					String formName = formNameWorkLog;
	        	    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");
	        	    // Go back two days and five minutes
	        	    Calendar c = Calendar.getInstance();
	        	    // The cutoff is now minus two days and five minutes. Only worklogs submitted
	        	    // after it are fetched.
	        	    c.add(Calendar.MINUTE, -5);
	        	    c.add(Calendar.DAY_OF_MONTH, -2);  
	        	    String dateString = sdf.format(c.getTime());

	        	    // Only this incident's worklogs with at least one attachment.
	        	    String qualStr = "( 'Submit Date' > \"" + dateString + "\" AND 'Number of Attachments' > 0 AND 'Incident Number' = "+ "\"" + incidentId + "\")";
	        	    System.out.println(qualStr);
	        	    try {
	        	      List<Entry> entryList = queryEntrysByQual(qualStr, formName);
	        	      System.out.println("size:" + entryList.size());
				      for (int i = 0; i < entryList.size(); i++) {
	        	        System.out.println(entryList.get(i).get(2));
	        	        
	        	        // get the incident number and the worklog id
	        	        incidentNumber = entryList.get(i).get(1000000161).toString();
	        	        worklogId = entryList.get(i).get(1).toString();
	        	        
	        	        // create a directory based always on the incident number for the worklog entry.
	        	        Path baseDir = Paths.get("/tmp");
	        	        // The directory is /tmp/<incident number>/<worklog id>. After normalizing,
	        	        // a value that climbs out of /tmp (such as an incident number of "..") or
	        	        // collapses to /tmp itself is skipped rather than created.
	        	        Path path = baseDir.resolve(incidentNumber).resolve(worklogId).normalize();
	        	        if (!path.startsWith(baseDir) || path.equals(baseDir)) {
	        	        	System.err.println("Skipping worklog entry with unusable directory name: " + incidentNumber + "/" + worklogId);
	        	        	continue;
	        	        }
	        	        try {
	        	        	// A failed directory creation is only printed, and the entry is still
	        	        	// processed.
	        	        	Files.createDirectories(path);
	        	        } catch (IOException e) {
	        	        	e.printStackTrace();
	        	        }

	        	        System.out.println(entryList.get(i).get(1));
	        	        System.out.println(entryList.get(i).get(304427041));
	        	        
	        	        int fieldList[] = { 304427041, 304427201, 304427211 };

	        	        server.getEntry(formName, worklogId, fieldList);
	        	        // The three attachment-name fields are used as file names. In order, they
	        	        // pair with blob fields 1000000351, 1000000352 and 1000000353.
	        	        Value val = entryList.get(i).get(304427041);
	        	        System.out.println("val=" + val);
	        	        String file1 = val.toString();
	        	        val = entryList.get(i).get(304427201);
	        	        System.out.println("val=" + val);
	        	        String file2 = val.toString();
	        	        val = entryList.get(i).get(304427211);
	        	        String file3 = val.toString();
	        	        System.out.println("val=" + val);
	        	        val = entryList.get(i).get(1000000365);
	        	        System.out.println("val=" + val.getIntValue());
	        	        
	        	        // A name that would leave path yields null, and only that attachment is
	        	        // not downloaded; the other two are still fetched.
	        	        String target1 = resolveInside(path, file1);
	        	        String target2 = resolveInside(path, file2);
	        	        String target3 = resolveInside(path, file3);
	        	        if (target1 != null) {
							server.getEntryBlob(formName, entryList.get(i).get(1).toString(), 1000000351, target1);
	        	        }
	        	        if (target2 != null) {
	        	        	server.getEntryBlob(formName, entryList.get(i).get(1).toString(), 1000000352, target2);
	        	        }
	        	        if (target3 != null) {
	        	        	server.getEntryBlob(formName, entryList.get(i).get(1).toString(), 1000000353, target3);
	        	        }
	        	        
	        	       
	        	      }
	        	    } catch (ARException e) {
						
	        	      // An ARException ends only this incident's worklog scan, and the outer loop
	        	      // continues with the next incident. Any other exception stops the whole run.
	        	      e.printStackTrace();
	        	    }

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				logout(server);
			}
		
	}

	/**
	 * Prints one Java constant declaration per field of the entry, followed by the field name as a
	 * comment. The name is upper-cased and every character outside A-Z, 0-9 and _ becomes _. For
	 * example, "Incident Number" with ID 1000000161 gives "public static final int INCIDENT_NUMBER
	 * = 1000000161;". An empty name becomes "A" plus the ID.
	 */
	public void displayFormFields(String formName, Entry entry) {
		ARServerUser server = getARServerUser();
		
		try {
			Set<Integer> fieldIds = entry.keySet();
			for (Integer fieldId : fieldIds) {
				// Makes one getField server call per field in the entry.
				Field field = server.getField(formName, fieldId);

				Value val = entry.get(fieldId);
				
				System.out.print("public static final int ");
				String fieldName = field.getName().toString().toUpperCase();
				if (fieldName.isEmpty()) {
					fieldName = "A" + fieldId;
				}
				fieldName = fieldName.replaceAll("[^A-Z0-9\\_]", "_");
				System.out.print(fieldName);
				System.out.print(" = ");
				System.out.print("" + field.getFieldID() + ";");
				System.out.print("\t\t // " + field.getName()); 
				if (field instanceof DateTimeField) {
					
					Timestamp callDateTimeTS = (Timestamp) val.getValue();
					if (callDateTimeTS != null)
						System.out.print("");
				}
				System.out.println("");
			}
		} catch (ARException e) {
			handleException(server, e, "Problem while querying by qualifier. ");
		} finally {
			logout(server);
		}		
	}
	
	
	/**
	 * Prints name, value and data type for each field. DateTime values are also shown as a Date
	 * when present.
	 */
	public void displayFormFieldValues(String formName, Entry entry) {
		ARServerUser server = getARServerUser();
		
		try {
			Set<Integer> fieldIds = entry.keySet();
			for (Integer fieldId : fieldIds) {
				Field field = server.getField(formName, fieldId);

				Value val = entry.get(fieldId);
				
				System.out.print(field.getName().toString());
				System.out.print(" = " + val);
				System.out.print(" , Field type: " + field.getDataType());
				if (field instanceof DateTimeField) {
					System.out.print(", DateTime value: ");
					Timestamp callDateTimeTS = (Timestamp) val.getValue();
					if (callDateTimeTS != null)
						System.out.print(callDateTimeTS.toDate());
					System.out.print("");
				}
				System.out.println("");
			}
		} catch (ARException e) {
			handleException(server, e, "Problem while querying by qualifier. ");
		} finally {
			logout(server);
		}		
	}
	
	
	
	/**
	 * Each entry goes through displayFormFields, which opens and logs out its own context, so N
	 * entries mean N server contexts.
	 */
	public void displayWorklog(List<Entry> entryList) {

		for ( int i = 0; i < entryList.size(); i++) {
			Entry entry = entryList.get(i);
			displayFormFields(JavaAPI.formNameWorkLog, entry);
		}
	}

	/**
	 * Modify entries of a list - in this case, resolve incidents from a list
	 * @param entryList list with entries
	 */
	
	public void modifyEntries(List<Entry> entryList) {
		// Every entry gets Status "Resolved" and field 1000000150 = 19000, and is saved to
		// formNameIncident whatever form it was queried from. The first ARException stops the
		// remaining entries. A null list throws NullPointerException, which is not caught here.
		ARServerUser server = getARServerUser();
		try {
			if (entryList.size() > 0) {
				for ( int i = 0; i < entryList.size(); i++) {
					Entry entry = entryList.get(i);
					entry.put( 7, new Value("Resolved"));
					entry.put(1000000150, new Value(19000));
					server.setEntry(formNameIncident, entry.getEntryId(), entry, null, 0);
					System.out.println("Entry #" + entry.getEntryId() + " modified successfully.");
				}
			} else {
				System.out.println("entryList is empty. Nothing to do.");
			}
		} catch (ARException e) {
			handleException(server, e, "Problem while querying by qualifier. ");
		} finally {
			logout(server);
		}
	}
	
	/**
	 * 
	 * @param submitter submitter aka username of the operator
	 * @param incidentNumber incidentnumber
	 * @param shortDesc short description 
	 */
	
	public void createWorklog(String submitter, String incidentNumber, String shortDesc) {
		
		ARServerUser server = getARServerUser();
		try {
			// shortDesc fills both field 8 and 1000000151. Field 1000000161 links the worklog to
			// its incident by incident number.
			Entry entry = new Entry();
			entry.put(  2, new Value(submitter));
			entry.put(  8, new Value(shortDesc));
			entry.put(1000000151, new Value(shortDesc));
			entry.put(1000000170, new Value(8000));
			entry.put(1000000161, new Value(incidentNumber));

			String entryIdOut = server.createEntry(formNameWorkLog, entry);
			System.out.println("entryIdOut=" + entryIdOut);
				
		} catch (ARException e) {
			handleException(server, e, "Cannot create the entry.");
		} finally {
			logout(server);
		}
		
	}

	/**
	 * With dir /tmp/INC1/W1, "a.txt" gives "/tmp/INC1/W1/a.txt". "../../x" normalizes to /tmp/x,
	 * and "" or "." give the directory itself; both return null. An absolute name replaces the
	 * base on resolve and is rejected unless it lies inside dir.
	 */
	private static String resolveInside(Path dir, String name) {
		Path base = dir.normalize();
		Path target = base.resolve(name).normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			System.err.println("Skipping attachment with unusable file name: " + name);
			return null;
		}
		return target.toString();
	}

	/**
	 * Returns at most length characters. left("abcdef", 4) is "abcd", and a shorter string comes
	 * back unchanged. value must not be null.
	 */
	private static String left(String value, int length){
		if( length < value.length() ){
			return value.substring(0, length);
		}
		else{
			return value;
		}
	}

	/**
     * Create an event object in Remedy
     * 
     * @param event - Class that represents an event
     * @return entryIdOut
     */
	public String createEntryForEvent(Event event) {

		ARServerUser server = getARServerUser();
		// Stays "" when creation fails, because every exception is caught and only printed.
		// Callers get "" instead of an exception.
		String entryIdOut = "";
		try {
			this.login(server);

			Entry entry = new Entry();

			String submitterUser = Configuration.getInstance().getProperties().getProperty("submitterUser");
			String submitterFirstname = Configuration.getInstance().getProperties().getProperty("submitterFirstname");
			String submitterLastname = Configuration.getInstance().getProperties().getProperty("submitterLastname");
			entry.put(  2, new Value(submitterUser));                      // Submitter
			entry.put(  7, new Value("1", DataType.ENUM));                 // Status
			entry.put(  8, new Value(left(event.getMessage(), 254)));      // Summary
			entry.put(1000000019, new Value(submitterFirstname));          // First Name
			entry.put(1000000018, new Value(submitterLastname));           // Last Name
			entry.put(1000000163, new Value(4000));                        // Reported Source (Systems Management)
			entry.put(1000000162, new Value(4000));                        // Service Type
			entry.put(1000000000, new Value(left( event.getMessage(),100) ));     // Description
			entry.put(1000000151, new Value(event.getMessage()));          // Detailed Description
			entry.put(1000000099, new Value(3));                           // Impact 
			entry.put(1000000215, new Value(11000)); 

			entry.put(1000000251, new Value(event.getSupportCompany()));   // Support Company
			entry.put(1000000014, new Value(event.getSupportOrganisation()));           // Support Organisation
			entry.put(1000000217, new Value(event.getAssignedGroup()));    // Assigned Group

			// Support Group Funktion
			entry.put(304379051, new Value(10));
			// mc_ueid
			entry.put(301735100, new Value(event.getMcUeId())); 

			// Create the entry
			entryIdOut = server.createEntry(formNameIncidentCreate, entry);

			// Get and print entry
			entry = server.getEntry(formNameIncidentCreate, entryIdOut, null);
			// Reads the created entry back to print field 1000000161, the field getEntryBlob reads
			// as the incident number.
			Value val = entry.get(1000000161);
			System.out.println(val);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logout(server);
		}
		return entryIdOut;
	}

	/**
	 * Reads connection settings from Configuration on every call. ar_port must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	private ARServerUser getARServerUser() {
		String ar_server = Configuration.getInstance().getProperties().getProperty("ar_server");
		String ar_user = Configuration.getInstance().getProperties().getProperty("ar_user");
		String ar_password = Configuration.getInstance().getProperties().getProperty("ar_password");
		int ar_port = Integer.parseInt(Configuration.getInstance().getProperties().getProperty("ar_port"));

		ARServerUser server = createARServerContext(ar_server, ar_port, ar_user, ar_password);
		return server;
	}

	/**
	 * Query an incident entry by internal id
	 * @param entryId internal entry id
	 */
	public void queryEntrysByID(String entryId) {

		ARServerUser server = getARServerUser();
		System.out.println();
		System.out.println("Retrieving entry with entry ID#" + entryId);
		
		try {
			// Get the values of all fields of the form
			Entry entry = server.getEntry("HPD:IncidentInterface", entryId, null);
			if (entry == null) {
				System.out.println("No data found for ID#" + entryId);
				return;
			}
			
			System.out.println("Number of fields: " + entry.size());

			Set<Integer> fieldIds = entry.keySet();
			for (Integer fieldId : fieldIds) {
				Field field = server.getField(formNameIncident, fieldId);

				Value val = entry.get(fieldId);
				System.out.print(field.getName().toString());
				System.out.print(": " + val);
				System.out.print(" , ID: " + field.getFieldID());
				System.out.print(" , Field type: " + field.getDataType());
				// getting date time fields
				if (field instanceof DateTimeField) {
					System.out.print(", DateTime value: ");
					Timestamp callDateTimeTS = (Timestamp) val.getValue();
					if (callDateTimeTS != null)
						System.out.print(callDateTimeTS.toDate());
				}
				System.out.println("");
			}

		} catch (ARException e) {
			handleException(server, e, "Problem while querying by entry ID.");
		} finally {
			logout(server);
		}
	}

	void exportDef(String name) {
		// Writes the definition of the named item to exportdef.xml in the working directory.
		// Exceptions are only printed.
		ARServerUser server = getARServerUser();
		
		List<StructItemInfo> list = new ArrayList<StructItemInfo>();
		
		int options = 0;
		int type = 1;
		String[] selectedElements = null;
		
		options |= 1;
		list.add(new StructItemInfo(type, name, selectedElements, options));
		
		
		for (StructItemInfo si : list) {
			si.setType(si.getType() | 0x40000000);
		}
		
		String displayTag = null;
		int vuiType = 3;
		WorkflowLockInfo lockInfo = new WorkflowLockInfo(0, null);
		String fileName = "exportdef.xml";
		
		try {
			server.exportDefToFile(list, true, displayTag, vuiType, lockInfo, fileName, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logout(server);
		}
		
	}
	
	/**
	 * Query incident according to a qualification string
	 * @param qualStr (e.g.) "( 'Status' < \"Resolved\" )"
	 * @param formName (e.g.) JavaAPI.formNameIncident 
	 * @return the matching entries, or null on error
	 */
	public List<Entry> queryEntrysByQual(String qualStr, String formName) {

		ARServerUser server = getARServerUser();

		try {
			
			
			// Every field of the form is requested, so each returned Entry carries all fields, and
			// the display methods iterate over them.
			List<Field> fields = server.getListFieldObjects(formName);
			// get field ids		
			int[] fieldIds = new int[fields.size()];
			int i = 0;
			for (Field field : fields) {
				fieldIds[i] = field.getFieldID();
				i++;
			}	

			// Passing the form's fields lets the quoted field names in qualStr resolve against
			// this form.
			QualifierInfo qual = server.parseQualification(qualStr,fields, null, 0);
			OutputInteger nMatches = new OutputInteger(); // Output parameter - The number of entries that matched the qualifier;
			List<SortInfo> sortOrder = new ArrayList<SortInfo>();
			// sort on field id 2
			sortOrder.add(new SortInfo(2,2)); 
			// The context is logged out in finally before the caller uses the list, so the
			// returned entries are plain data. Writing them back needs a new context, as
			// modifyEntries opens.
			List<Entry> entryList = server.getListEntryObjects(formName, qual, 0, 0, sortOrder, fieldIds, true, nMatches);
			return entryList;

		} catch (ARException e) {
			handleException(server, e, "Problem while querying by qualifier. ");
		} finally {
			logout(server);
		}
		// Reached only after an ARException. Callers receive null, not an empty list.
		return null;
	}

	/**
	 * exception handling
	 * @param server BMC server context
	 * @param e AR Exception
	 * @param errMessage error message, description
	 */
	
	public void handleException(ARServerUser server, ARException e, String errMessage) {
		// Reports to stderr only and does not rethrow, so execution continues in the caller.
		System.err.println(errMessage);
		printStatusList(server.getLastStatus());
		System.err.print("Stack Trace:");
		e.printStackTrace(System.err);
	}

	// this method will be connected to the status handler. The method will be
	// required to take in the status and display it
	// in the appropriate fashion
	public void printStatusList(List<StatusInfo> statusList) {
		// if the size is 0 or the list is empty, then just print out status
		// list is empty
		if (statusList == null || statusList.size() == 0) {
			System.err.println("Status List is empty.");
			// if the size is greater than 0, then print out the appropriate
			// results to the console
		} else {
			System.err.print("Message type: ");
			// The message type comes from the first status only; the texts of all statuses follow.
			switch (statusList.get(0).getMessageType()) {
			case 0:
				System.err.println("Note");
				break;
			case 1:
				System.err.println("Warning");
				break;
			case 2:
				System.err.println("Error");
				break;
			case 3:
				System.err.println("Fatal Error");
				break;
			default:
				System.err.println("Unknown (" + statusList.get(0).getMessageType() + ")");
			}
			System.err.println("Status List:");
			for (int i = 0; i < statusList.size(); i++) {
				System.err.println(statusList.get(i).getMessageText());
				System.err.println(statusList.get(i).getAppendedText());
			}

		}
	}
}
