package quavoNo;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;
import java.util.Date;

import practiceTest.PracticeTest;

import skin.QuestionFrame;

import tutorial.Tutorial;

import viewRecord.ViewRecord;

/**
 * Base of the proctored-test modules; holds the folder of their templates and what the grading
 * modules share.
 */
public abstract class QuavoNo extends StudentGateway {
	protected static final File PROCTORED_TEST = new File(SystemConf.MODULES, "quavoNo");
	private static final File GRADE_REPORT = new File(TEST, "gradeReport.html");

	/** The module through which a student enters an assignment of that mode. */
	public static Class<?> getLoginModule(Assignment.Mode mode) {
		if (mode == Assignment.Mode.UNPROCTORED) {
			return calveVex.Login.class;
		} else if (mode == Assignment.Mode.PRACTICE) {
			return PracticeTest.class;
		} else if (mode == Assignment.Mode.TUTORIAL) {
			return Tutorial.class;
		}
		return Login.class;
	}

	/** The page that closes the assignment window. */
	protected void closeAndRefocus() {
		QuestionFrame fr = new QuestionFrame(this);
		fr.setContent(CLOSE_AND_REFOCUS);
		fr.manage();
	}

	/**
	 * After the active record of asgn was graded and recorded: with show-results "false" the
	 * requested test starts (new-test-proceed) or the window closes; otherwise the result page.
	 */
	protected void showGradeResult(Assignment asgn) {
		if ("false".equals(cgi.getProperty("show-results", "true"))) {
			int next = cgi.getIntProperty("requestedTestId", 0);
			Assignment nextAsgn = next > 0 ? getClassConf().getAssignmentByAssignmentClassId(next) : null;
			if ("true".equals(cgi.getProperty("new-test-proceed", "")) && nextAsgn != null) {
				cgi.put("testName", cgi.getProperty("requestedTest", nextAsgn.getName()));
				cgi.put("testId", String.valueOf(next));
				cgi.put("modeRequested", "");
				run(getLoginModule(nextAsgn.getMode()));
			} else {
				closeAndRefocus();
			}
			return;
		}
		QuestionFrame fr = new QuestionFrame(this);
		fr.setActiveButton(QuestionFrame.QUIT_AND_SAVE, true);
		fr.setModuleTitle(asgn.getName());
		Assignment.FeedbackPolicy fb = asgn.getFeedbackPolicy();
		cgi.put("isGradeReported", String.valueOf(fb.isGradeReported()));
		if (fb.isGradeReported()) {
			cgi.put("result", active.getGrade().report());
		}
		cgi.put("resultsPageText", asgn.getExitText());
		boolean delayed = fb.isDelayedFeedback() && (!asgn.hasEffectiveRestrictFeedbackDate()
				|| new Date().before(asgn.getEffectiveRestrictFeedbackDate()));
		if (!delayed && !(fb.getAnswerPolicy() == Assignment.FeedbackPolicy.NEVER
				&& fb.getCommentPolicy() == Assignment.FeedbackPolicy.NEVER)) {
			cgi.put("details", ViewRecord.displayAllQuestionDetails(active.getAnswerSheet()));
		}
		fr.setContent(GRADE_REPORT);
		fr.manage();
	}
}
