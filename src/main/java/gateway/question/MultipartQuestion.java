/*
 * Poses whole part questions one below another, each under the id <id>.<n> with its own response
 * and version sliced out by the PartsQuestion helpers, after the intro text when one is set. The
 * static and feedback views walk the parts in the same ascending key order. Feedback hands each
 * part its own grade from grade(n, r, v).
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.response.Response;

import javax.servlet.http.HttpServletRequest;

/**
 * Multipart: whole part questions "part.<n>.*" posed one below the other (id <id>.<n>) after the
 * optional text "question"; the grade is their weighted mean.
 */
@SuppressWarnings("serial")
class MultipartQuestion extends PartsQuestion {

	/**
	 * False, so PartsQuestion.init accepts parts of any type, not only InlineQuestion ones.
	 */
	boolean inline() {
		return false;
	}

	/** Whether the parts after an unanswered one wait for it. */
	boolean adaptive() {
		// With false, the loop in poseInHtml never stops early, so every part is posed.
		return false;
	}

	private String intro(Version v) throws RandomizationException {
		return question == null ? "" : randomizeText(question, v) + "<p>\n";
	}

	public String poseInHtml(String id, Response r, Version v, HttpServletRequest request) {
		try {
			StringBuffer sb = new StringBuffer(head(id)).append(intro(v));
			for (int n : parts.keySet()) {
				sb.append("<p>").append(parts.get(n).poseInHtml(id + "." + n, partResponse(r, n), partVersion(v, n), request)).append("</p>\n");
				// When adaptive, the first part without a response is still shown, but the parts
				// after it are not.
				if (adaptive() && partResponse(r, n) == null)
					break;
			}
			return sb.toString();
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), question, e);
		}
	}

	public String poseInStaticHtml(Version v) {
		try {
			StringBuffer sb = new StringBuffer(intro(v));
			for (int n : parts.keySet())
				sb.append("<p>").append(parts.get(n).poseInStaticHtml(partVersion(v, n))).append("</p>\n");
			return sb.toString();
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), question, e);
		}
	}

	public String commentOnResponseInHtml(Response r, double grade, Version v, Assignment.FeedbackPolicy policy) {
		try {
			StringBuffer sb = new StringBuffer(intro(v));
			for (int n : parts.keySet())
				sb.append(parts.get(n).commentOnResponseInHtml(partResponse(r, n), grade(n, r, v), partVersion(v, n), policy));
			return feedback(sb.toString(), grade, v, policy, null, null);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.FeedbackError"), question, e);
		}
	}
}
