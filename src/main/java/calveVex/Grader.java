package calveVex;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;

import java.io.File;
import java.util.Date;

import skin.QuestionFrame;

import viewRecord.ViewRecord;

/**
 * Grades the active homework or quiz record and shows the result.
 */
public class Grader extends Login {
	private static final File GRADE_REPORT = new File(TEST, "gradeReport.html");

	public void run() {
		if (QUIT_SAVE_ACTION.equals(cgi.getProperty("actionID", ""))) {
			closeAndRefocus();
			return;
		}
		if (active == null) {
			die(MessageUtils.getMessage("QuestionSheet.CurrentlyNoActiveTest"));
		}
		Assignment asgn = active.getAnswerSheet().getAssignment();
		gradeActiveSheet();
		if (active.isActive()) {
			return; // not graded: the restricted page or the proctor's sign-in was shown
		}
		showGradeResult(asgn);
	}

	/** The page that closes the assignment window. */
	private void closeAndRefocus() {
		QuestionFrame fr = new QuestionFrame(this);
		fr.setContent(CLOSE_AND_REFOCUS);
		fr.manage();
	}

	/**
	 * After the active record of asgn was graded and recorded: with show-results "false" the
	 * requested test starts (new-test-proceed) or the window closes; otherwise the result page.
	 */
	private void showGradeResult(Assignment asgn) {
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
