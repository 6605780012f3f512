package ixsalin;

/**
 * Inception of the command line interface. This starts a console only solution and performs all necessary
 * actions in a fastest possible way without asking any questions and printing reports and results to the console.
 *
 */
public class IxsaLinCLI {

	public IxsaLinCLI(SupportGroupHelper supportGroupHelper) {
		// Runs without prompting: fetch, then write only the MRL file; an empty fetch still writes
		// the header-only file, a failed one writes none.
		if (!supportGroupHelper.populateListModel()) {
			System.out.println("Retrieving the support groups failed, no file written.");
			return;
		}
		
		// TODO: Generate a more suitable filename 
		String result = supportGroupHelper.writeMrl();
		System.out.println(result);
	}

}
