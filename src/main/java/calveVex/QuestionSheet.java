package calveVex;

import gateway.AnswerSheet;

/**
 * Question sheet of homework and quiz assignments.
 */
public class QuestionSheet extends quavoNo.QuestionSheet {

	protected String getGradingModuleName() {
		return Grader.class.getName();
	}

	protected void requestGrade() {
		AnswerSheet sheet = active.getAnswerSheet();
		for (int i = 0; i < sheet.getSize(); i++)
			if (!sheet.getQuestion(i).isQuestionOK()) // question is not properly set up
				sheet.getQuestion(i).initialize(); // reset it
		run(Grader.class);
	}
}
