package ixsalin;

/**
 * A support group as listed in the UI: code (Support Organization, field 1000000014) and name
 * (Support Group Name, field 1000000015).
 */
public class SupportGroup {

	private String code;
	private String name;

	public SupportGroup(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
