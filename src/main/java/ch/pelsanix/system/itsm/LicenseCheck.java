package ch.pelsanix.system.itsm;

import ch.pelsanix.system.itservices.common.NamedConfiguration;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.CharacterField;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.StatusHistoryItem;
import com.bmc.arsys.api.StatusHistoryValue;
import com.bmc.arsys.api.Timestamp;
import com.bmc.arsys.api.UserInfo;
import com.bmc.arsys.api.Value;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseCheck {
	/**
	 * Loaded once during class initialisation, so a missing licensecheck.properties ends the
	 * process before main runs.
	 */
	private static Properties configProps = NamedConfiguration.getInstance("licensecheck.properties").getProperties();

	private static ARServerUser ctx;

	private static final String DBDRIVER = configProps.getProperty("DBDRIVER");
	private static final String DBURL = configProps.getProperty("DBURL");
	private static final String DBUSER = configProps.getProperty("DBUSER");
	private static final String DBPASSWORD = configProps.getProperty("DBPASSWORD");

	public static void main(final String[] args) {
		// Both servers' rows share this one run id; without an id neither server is queried.
		Long runId = getinsertRunId();
		if (runId != null) {
			queryServer("arserver1.example", runId);
			queryServer("arserver2.example", runId);
		}
	}

	public static void queryServer(final String serverName, final Long runId) {

		// The AR System login reuses the same DBUSER and DBPASSWORD properties as the database
		// connection.
		String userName = configProps.getProperty("DBUSER");
		String userPassword = configProps.getProperty("DBPASSWORD");
		int serverPort = 7710;

		// create an ARServerUser object
		ctx = new ARServerUser();
		// ctx is a single static field replaced for each server, so servers have to be queried one
		// after another.
		ctx.setServer(serverName);
		ctx.setUser(userName);
		ctx.setPassword(userPassword);
		ctx.setPort(serverPort);

		// A failed verification is only printed; the entry query below still runs.
		connectionTest();

		try {
			getAPITutorialEntries(serverName, runId);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}

		// free resources used by the ARServerUser object when done
		// also logs the user out of the AR System server
		ctx.logout();

	}

	private static void connectionTest() {
		try {
			ctx.verifyUser();
		} catch (ARException e) {
			System.out.println(e.getMessage());
		}
	}

	private static void showNorneVelDetails() {
		// check the AR Server version
		System.out.println("Connected to AR Server: " + ctx.getServerInfoStr());
		System.out.println("AR Server version: " + ctx.getServerVersion() + "\n");

		// List All connected users and last accessed time
		System.out.println("List all connected users and last accessed time");
		try {
			for (UserInfo user : ctx.getListUser(2)) {
				System.out.println("   " + user.getUserName() + " - " + user.getLastAccessTime().toDate());
			}
		} catch (ARException e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Returns null when the insert or the id lookup fails, which makes main skip both servers.
	 */
	private static Long getinsertRunId() {

		// Inserts a new check run and returns the runId
		try {
			Connection dbConnection = getDBConnection();

			String insertTaskSQL = "INSERT INTO ARADM.X_HEL_LICENSE_CHECK_RUN(CHECK_TS)" + "VALUES(SYSDATE)";
			PreparedStatement preparedInsertStatement = dbConnection.prepareStatement(insertTaskSQL);
			preparedInsertStatement.executeUpdate();

			// CURRVAL is per database session, so this query must use the same connection as the
			// insert and run after it.
			String selectTaskIdSQL = "SELECT ARADM.X_HEL_LICENSE_CHECK_RUN_ID.CURRVAL " + "FROM DUAL";
			ResultSet generatedKeys = dbConnection.createStatement().executeQuery(selectTaskIdSQL);
			if (generatedKeys != null && generatedKeys.next()) {
				Long insertId = generatedKeys.getLong(1);
				return insertId;
			} else {
				return null;
			}

		} catch (SQLException ex) {
			Logger.getLogger(LicenseCheck.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}

	}

	/**
	 * Copies each matching License Review entry into X_HEL_LICENSE_CHECK, one row per entry,
	 * tagged with the run id and the server name.
	 */
	private static void getAPITutorialEntries(final String serverName, final Long runId) throws SQLException {
		String schemaName = "AR System Administration: License Review";
		String queryString = "'licuserinfolicensecategory' = \"1\" AND 'licuserinfocurrentregdtype' = \"0\" ";

		Connection dbConnection = getDBConnection();
		PreparedStatement preparedStatement = null;

		try {
			String insertTableSQL = "INSERT INTO ARADM.X_HEL_LICENSE_CHECK"
					+ "(CONNECT_TS, LAST_ACCESS_TS, APPLICATION_NAME, WRITE_LICENSE, LICENSE_CATEGORY, CURRENT_REGISTERED, USER_NAME, CHECK_ID, SOURCE) VALUES"
					+ "(?,?,?,?,?,?,?,?,?)";

			List<Integer> fieldIDList = null;

			fieldIDList = ctx.getListField(schemaName, 1, 0);
			QualifierInfo qual = ctx.parseQualification(schemaName, queryString);
			// Max entries 0 and start index 0 fetch every matching entry, as noted in
			// getAPITutorialEntryObjectsList.
			List<Entry> entries = ctx.getListEntryObjects(schemaName, qual, 0, 0, null, convertIntegers(fieldIDList),
					false, null);

			// One statement is reused for all entries; every parameter is set again before each
			// executeUpdate.
			preparedStatement = dbConnection.prepareStatement(insertTableSQL);

			for (Entry entry : entries) {
				Boolean blnBreak = false;
				// 15600        LICUserInfoConnectTime
				Value val = (Value) entry.get(15600);
				Timestamp callDateTimeTS = (Timestamp) val.getValue();
				preparedStatement.setTimestamp(1, convertTimeStamp(callDateTimeTS));

				// 15605        LICUserInfoLastAccessTime
				val = (Value) entry.get(15605);
				callDateTimeTS = (Timestamp) val.getValue();
				preparedStatement.setTimestamp(2, convertTimeStamp(callDateTimeTS));
				// 15602        LICUserInfoApplication
				val = (Value) entry.get(15602);
				preparedStatement.setString(3, val.toString());

				// 15607        LICUserInfoLicenseType
				val = (Value) entry.get(15607);
				preparedStatement.setString(4, val.toString());
				// LICENSE_CATEGORY and CURRENT_REGISTERED are fixed at 1 and 0 because the
				// qualification above only admits those values; change both together.
				preparedStatement.setInt(5, 1);
				preparedStatement.setInt(6, 0);

				// 15606        LICUserInfoUserName
				val = (Value) entry.get(15606);
				preparedStatement.setString(7, val.toString());
				preparedStatement.setLong(8, runId);
				preparedStatement.setString(9, serverName);
				// Each row is written on its own, so under JDBC's default auto-commit the rows
				// already inserted remain when a later entry throws and ends the loop.
				preparedStatement.executeUpdate();
				// One dot per inserted row, as console progress.
				System.out.print(".");

			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		} catch (ARException e) {
			System.out.println(e.getMessage());
		} catch (Exception ex) {
			Logger.getLogger(LicenseCheck.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			if (preparedStatement != null) {
				preparedStatement.close();
			}

			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	private static java.sql.Timestamp getCurrentTimeStamp() {

		java.util.Date today = new java.util.Date();
		return new java.sql.Timestamp(today.getTime());

	}

	/**
	 * Returns null when the connection cannot be opened.
	 */
	private static Connection getDBConnection() {

		Connection dbConnection = null;

		try {

			// Loading the class lets drivers that register themselves in a static initialiser
			// become visible to DriverManager; a missing class is only printed and the connection
			// is still tried.
			Class.forName(DBDRIVER);

		} catch (ClassNotFoundException e) {

			System.out.println(e.getMessage());

		}

		try {

			dbConnection = DriverManager.getConnection(DBURL, DBUSER, DBPASSWORD);
			return dbConnection;

		} catch (SQLException e) {

			System.out.println(e.getMessage());

		}

		return dbConnection;

	}

	private static void getAPITutorialEntryObjectsList() {
		// introduction to the entry methods to work with entries in an AR
		// System form

		// Entry is an Map object that contains lists of pairs
		// each pair consists of a field id and the field Value corresponding to
		// that field id

		// get a list of entries from the form
		List<Entry> entries = null;
		List<Integer> fieldIDList = null;
		String schemaName = "AR System Administration: License Review";
		try {
			// get the entire list of Field IDs in the form
			fieldIDList = ctx.getListField(schemaName, 1, 0);

			// get all entries
			entries = ctx.getListEntryObjects(schemaName, // form name, the name
															// can be obtained
															// in alias-mode
					null, // qualification, null means all entries
					0, // no of max entries to retrieve, 0 means to get all the
						// entries
					0, // start index
					null, // sort field list, null means default sorting
					convertIntegers(fieldIDList), // array of integers
													// representing the field
													// IDs of fields that shall
													// be retrieved
					false, // loadPermission, false means the method will not
							// retrieve the set of permissions for each entry
							// retrieved
					null);// additional API Control, null means not applicable
			System.out.println("dummy");
		} catch (ARException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Unboxes the list in order, e.g. [2, 7, 8] becomes {2, 7, 8}; null yields null and an empty
	 * list an empty array.
	 */
	private static int[] convertIntegers(final List<Integer> integers) {
		if (integers != null) {
			int[] ret = new int[integers.size()];
			Iterator<Integer> iterator = integers.iterator();
			for (int i = 0; i < ret.length; i++)
			{
				ret[i] = iterator.next().intValue();
			}
			return ret;
		} else {
			return null;
		}
	}

	private static void getAPITutorialEntryCharacterField() {
		// introduction to get the CharacterField's value from an entry

		try {
			String schemaName = "AR System Administration: License Review";

			String entryID = "000000000000001"; // the ID is unique for each
												// record in a form
			// get an entry object from the form
			Entry entry = ctx.getEntry(schemaName, // form name, the name can be
														// obtained in
													// alias-mode
					entryID, // entry id
					null); // array of integers representing the field IDs of
							// fields that shall be retrieved

			// read an entry
			for (Integer fieldID : entry.keySet()) {
				// get field value (will be represented as a Value object)
				Value val = entry.get(fieldID);
				// get field object, which contains metadata information of this
				// field (e.g. field name)
				Field field = ctx.getField(schemaName, fieldID);

				// display field value only if the field is not null and the
				// data
				// type is CHAR type
				if (val.toString() != null && field instanceof CharacterField) {
					// display field value of each field when
					// field ID is not 15
					if (fieldID != 15) {
						System.out.println(val.toString());
					} else {
						// FieldId 15 is a Status History field
						// so the value will be decoded first before the user
						// can
						// read
						// the actual value

						// decode StatusHistoryField value first
						StatusHistoryValue shVal = StatusHistoryValue.decode(val.getValue().toString());
						// append the status history values, each item as
						// timestamp, 0x04, user and terminated by 0x03
						StringBuilder shBuilder = new StringBuilder();
						if (shVal != null) {
							for (StatusHistoryItem shItem : shVal) {
								if (shItem != null) {
									// A null item still emits the 0x03 terminator so the positions
									// of later items stay aligned.
									shBuilder.append(shItem.getTimestamp().toDate().toString() + (char) 0x04
											+ shItem.getUser() + (char) 0x03);
								} else {
									shBuilder.append((char) 0x03);
								}
							}
							System.out.println(shBuilder.toString());
						}
					}
				} // end of display field value

			} // end of looping all field ID

		}
		catch (ARException e) {
			System.out.println(e.getMessage());
		} // end of catch
	}

	/**
	 * Keeps millisecond precision by going through Date; a null argument throws
	 * NullPointerException.
	 */
	private static java.sql.Timestamp convertTimeStamp(final Timestamp callDateTimeTS) {
		return new java.sql.Timestamp(callDateTimeTS.toDate().getTime());
	}

} // end of class
