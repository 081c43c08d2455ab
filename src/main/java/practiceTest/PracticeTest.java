/*
 * Enters a practice assignment. init hides the assignment mode and then runs the gateway's own
 * init. run checks that the assignment has this module's mode and is current, then starts a test
 * record and makes its answer sheet the student's current sheet. It then sends the assignment
 * window to the sheet module, starting at page 0. Subclasses change the mode and the sheet module
 * by overriding getMode and getSheetModule.
 */
package practiceTest;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;

import skin.AssignmentFrame;

/**
 * Entry module of practice assignments; the sheet lives in memory only.
 */
public class PracticeTest extends StudentGateway {
	protected static final File PRACTICE_TEST = new File(SystemConf.MODULES, "practiceTest");

	/** The mode of the assignments entered here. */
	protected Assignment.Mode getMode() {
		return Assignment.Mode.PRACTICE;
	}

	/** The module that shows the sheet. */
	protected Class<?> getSheetModule() {
		return QuestionSheet.class;
	}

	public void init() {
		hide(ASSIGNMENT_MODE, getMode().getName());
		super.init();
	}

	public void run() {
		Assignment asgn = getAssignment();
		if (asgn.getMode() != getMode()) {
			die(MessageUtils.getMessage("Gateway.Error.AccessingTestMode",
					new Object[] {asgn.getMode().getName(), getClassName()}));
		}
		if (!quavoNo.Login.isCurrent(asgn)) {
			die(quavoNo.Login.getWhenCurrentMessage(asgn));
		}
		doAccessTest(asgn);
		student.setCurrent(student.new TestRecord(asgn, null).getAnswerSheet());
		cgi.put("currPage", "0");
		cgi.put("noLoad", "");
		// The target is a bare class name with no slash, so AssignmentFrame redirects to that
		// module rather than forwarding to a page.
		AssignmentFrame fr = new AssignmentFrame(this);
		fr.setTarget(getSheetModule().getName());
		fr.manage();
	}
}
