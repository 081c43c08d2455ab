/*
 * A placeholder question whose three text methods all return one localized message, whose grade is
 * 0 for any input, and which reports no answers and a size of 0.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.response.Response;
import gateway.response.StringResponse;

import javax.servlet.http.HttpServletRequest;

/** Stands in for a question that is missing or cannot be loaded. */
@SuppressWarnings("serial")
public class BrokenQuestion extends Question {

	public BrokenQuestion() {
	}

	/**
	 * Looked up anew on each call; the two posing methods and the feedback method share it.
	 */
	private static String message() {
		return MessageUtils.getMessage("Question.InvalidQuestionReference");
	}

	public String commentOnResponseInHtml(Response response, double score, Version version, Assignment.FeedbackPolicy policy) {
		return message();
	}

	protected String getResponseType() {
		return StringResponse.getType();
	}

	/**
	 * Scores 0 whatever the response or version.
	 */
	public double grade(Response r, Version v) {
		return 0.0;
	}

	public String poseInHtml(String id, Response resp, Version v, HttpServletRequest httpServletRequest) {
		return message();
	}

	public String poseInStaticHtml(Version v) {
		return message();
	}

	public String[] getAnswer() {
		return new String[0];
	}

	public int getSize() {
		return 0;
	}
}
