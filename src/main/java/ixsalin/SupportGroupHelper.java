package ixsalin;

import nornevel.api.JavaAPI;

import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Value;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Glue class which holds the Platform API and a ListModel and used by both, the
 * graphical and the command-line UserInterface implementation. Using this helper class
 * makes it easier to just implement a different user interface solution (like console only or
 * the Java AWT/Swing) without any need to think about the actual logic.
 *
 */
public class SupportGroupHelper {
	
	// the client API
	private JavaAPI api;

	// the data model
	private DefaultListModel<SupportGroup> listModel;
	

	/**
	 * Dummy Constructor
	 */
	public SupportGroupHelper() {
		// api stays null here, so populateListModel only prints the exception it gets and adds
		// nothing.
		listModel = new DefaultListModel<SupportGroup>();
	}

	/**
	 * Creates a new SupportGroupHelper and initializes the used client API as well as the data model.
	 * 
	 * @param api An already initialized and connected JavaAPI object
	 */
	public SupportGroupHelper(JavaAPI api) {
		this.api = api;
		listModel = new DefaultListModel<SupportGroup>();
	}

	/**
	 * @return DefaultListModel containing SupportGroup objects
	 */
	public DefaultListModel<SupportGroup> getListModel() {
		return listModel;
	}
	
	/**
	 * Populates the ListModel with data retrieved from the Remedy ITSM AR-System platform, 
	 * using the JavaAPI method.
	 *
	 * @return false if the query or an entry failed
	 */
	public boolean populateListModel() {
		try {
			List<Entry> entryList = api.queryEntrysByQual("( 'Status' = 1 AND 'GroupNotificationEmail' != $NULL$ )", JavaAPI.formNameSupportGroup);
			
			// Entries are appended without clearing, so calling this twice lists each group twice;
			// if an entry fails, the groups added before it stay in the model.
			for (int i = 0; i < entryList.size(); i++) {
				Entry entry = entryList.get(i);
				Value val1 = entry.get(1000000014);
				Value val2 = entry.get(1000000015);
				// Field 1000000014 goes in as the first and 1000000015 as the second SupportGroup
				// argument.
				SupportGroup supportGroup = new SupportGroup(val1.getValue().toString(), val2.getValue().toString());
				listModel.addElement(supportGroup);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Resets the ListModel to a previous (empty) state
	 */
	public void clearListModel() {
		listModel.clear();
	}
	
	/**
	 * Writes the actual data (Stored in the ListModel) to a MRL file following the predefined structure and content 
	 * for the iBRSD-BEM platform.
	 *
	 * @return String containing the result of the status of this operation which should be displayed to the user
	 */
	public String writeMrl() {
		FileContentGenerator fileGenerator = new FileContentGenerator(this.getListModel());
		// The file starts with a creation-date comment line, so an empty model still produces a
		// file holding just that header.
		String content = "# File created " + new Date() + System.lineSeparator();
		content += fileGenerator.generateContentFromModel();

		OutputGenerator og = new OutputGenerator();
		
		// write to users home directory
		// TODO: Write a more advanced file dialog to choose the destination directory
		String homeDir = System.getProperty("user.home");
		String result = og.write(content, homeDir + File.separator + "hel_ibrsd_bem_actions.mrl");

		return result;
	}
	
	/**
	 * @return File representing the directory the files are written to (the users home directory)
	 */
	public File getFileDir() {
		// Must match the directory writeMrl and writeCsv write to, since the GUI opens this folder
		// after saving.
		return new File(System.getProperty("user.home"));
	}

	/**
	 * Writes the actual data (Stored in the ListModel) to a file in csv format and
	 * storing it in the users home directory as hel_ibrsd_bem_actions.csv.
	 *
	 * @return String containing the result of the status of this operation which should be displayed to the user
	 */
	public String writeCsv() {	
		// Stays null if building or writing the content throws.
		String result = null;
		try {
			FileContentGenerator fileGenerator = new FileContentGenerator(this.getListModel());
			String content = fileGenerator.generateCSVContentFromModel();
			OutputGenerator og = new OutputGenerator();

			// write to users home directory
			// TODO: Write a more advanced file dialog to choose the destination directory
			String homeDir = System.getProperty("user.home");
			result = og.write(content, homeDir + File.separator + "hel_ibrsd_bem_actions.csv");
			
		} catch (Exception ex) {
			// TODO: log to file and/or return a message to the calling Interface
			ex.printStackTrace();
		}
		return result;
	}
}
