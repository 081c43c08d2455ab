/*
 * Renders an answer sheet's questions as HTML. The single-question method writes a bold header
 * with the one-based number and the weighting, then either the posed question and a not-answered
 * notice, or the question's commentary on the stored response and grade. The all-questions method
 * puts a showQuestion link with the zero-based index before each question and a rule after it.
 */
package viewRecord;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.AnswerSheet;
import gateway.question.Question;
import gateway.question.Version;
import gateway.response.Response;

/**
 * Question details of an answer sheet, as HTML.
 */
public class ViewRecord {

	public static String displayQuestionDetails(int index, AnswerSheet sheet) {
		// An out-of-range index gives an empty string rather than an exception.
		if (index < 0 || index >= sheet.getSize()) {
			return "";
		}
		Question q = sheet.getQuestion(index);
		// If initialization still leaves the question incomplete, the unanswered branch shows its
		// incomplete message instead of posing it.
		if (!q.isQuestionOK()) {
			q.initialize();
		}
		Version v = sheet.getVersion(index);
		Response r = sheet.getResponse(index);
		StringBuffer sb = new StringBuffer("<p><b>").append(MessageUtils.getMessage("PageManager.Question"))
				.append(" ").append(index + 1).append(": (").append(sheet.getWeighting(index)).append(" ")
				.append(MessageUtils.getMessage("PageManager.Points")).append(")</b></p>\n");
		if (r == null) {
			sb.append("<div class=\"questionstyle\">").append(q.isQuestionOK() ? q.poseInStaticHtml(v) : q.getIncompleteMsg())
					.append("</div>\n").append(MessageUtils.getMessage("QuestionSheet.NotAnsweredYet"));
		} else { // the comment shows the question with the response
			sb.append(q.commentOnResponseInHtml(r, sheet.getGrade(index), v, sheet.getAssignment().getFeedbackPolicy()));
		}
		return sb.append("\n").toString();
	}

	public static String displayAllQuestionDetails(AnswerSheet sheet) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sheet.getSize(); i++) {
			sb.append("<p><a href=\"javascript:showQuestion(").append(i).append(")\">")
					.append(MessageUtils.getMessage("PageManager.Question.Label", new Object[] {i + 1}))
					.append("</a></p>\n").append(displayQuestionDetails(i, sheet)).append("<hr>\n");
		}
		return sb.toString();
	}
}
