/*
 * Holds the values for one new incident, and createEntryForEvent copies each getter into a field
 * of the created entry. The support company starts with a fixed default, while the other fields
 * stay null until set.
 */
package nornevel.api;

public class Event {
	/**
	 * Model class to store the AR event object to create a form in ITSM/Remedy
	 * 
	 *
	 */

	private String supportCompany = "Sample Assurance Ltd"; // SUPPORTCOMPANY
	private String supportOrganisation; // SUPPORTORGANIZATION
	private String assignedGroup; // ASSIGNEDGROUP
	/**
	 * Cut to 254 characters for the summary and to 100 for the description, and sent whole as the
	 * detailed description.
	 */
	private String message; // Meldungstext
	private String mcUeId; // Internal Event-Id

	public String getSupportCompany() {
		return supportCompany;
	}

	public void setSupportCompany(String supportCompany) {
		this.supportCompany = supportCompany;
	}

	public String getSupportOrganisation() {
		return supportOrganisation;
	}

	public void setSupportOrganisation(String supportOrganisation) {
		this.supportOrganisation = supportOrganisation;
	}

	public String getAssignedGroup() {
		return assignedGroup;
	}

	public void setAssignedGroup(String assignedGroup) {
		this.assignedGroup = assignedGroup;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMcUeId() {
		return mcUeId;
	}

	public void setMcUeId(String mcUeId) {
		this.mcUeId = mcUeId;
	}

}
