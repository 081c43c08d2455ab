package tutorial;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;

import skin.AssignmentFrame;

/**
 * Entry module of study sessions; the sheet starts empty and lives in memory only.
 */
public class Tutorial extends StudentGateway {
	protected static final File TUTORIAL = new File(SystemConf.MODULES, "tutorial");

	public void init() {
		hide(ASSIGNMENT_MODE, Assignment.Mode.TUTORIAL.getName());
		super.init();
	}

	public void run() {
		Assignment asgn = getAssignment();
		if (asgn == null) {
			die(MessageUtils.getMessage("QuestionSheet.NoSuchAssignment", new Object[] {testName}));
		}
		if (asgn.getMode() != Assignment.Mode.TUTORIAL) {
			die(MessageUtils.getMessage("Gateway.Error.AccessingTestMode",
					new Object[] {asgn.getMode().getName(), getClassName()}));
		}
		if (!quavoNo.Login.isCurrent(asgn)) {
			die(quavoNo.Login.getWhenCurrentMessage(asgn));
		}
		doAccessTest(asgn);
		student.setCurrent(student.new TestRecord(asgn, null).getAnswerSheet());
		AssignmentFrame fr = new AssignmentFrame(this);
		fr.setTarget(Action.class.getName());
		fr.manage();
	}
}
