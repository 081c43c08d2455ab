package calveVex;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;

/**
 * Grades the active homework or quiz record and shows the result.
 */
public class Grader extends Login {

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
			return; // redirected to the restricted page
		}
		showGradeResult(asgn);
	}
}
