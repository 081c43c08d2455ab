package test;

import gateway.StudentGateway;

import java.io.File;

import quavoNo.QuavoNo;

import skin.StdFrame;

/**
 * A test was requested while another one is active: the student chooses what to do.
 */
public class WhichTest extends StudentGateway {
	private static final File WHICH_TEST = new File(TEST, "whichTest.html");

	public void run() {
		StdFrame fr = new StdFrame(this);
		fr.setModuleTitle(testName);
		String module = cgi.getProperty("moduleName");
		if (module == null) {
			module = QuavoNo.getLoginModule(active.getAnswerSheet().getAssignment().getMode()).getName();
		}
		fr.setAction(module);
		if ("true".equals(cgi.getProperty("new-test-proceed", ""))) {
			cgi.put("ended", "true");
		}
		fr.setContent(WHICH_TEST);
		fr.manage();
	}
}
