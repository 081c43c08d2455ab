package gateway.question;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import javax.servlet.http.HttpServletRequest;

/** A question type that can be a part inside the text of an inline question. */
public interface InlineQuestion {

	String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException;

	String hideInlineHtml(String id, Response prev, Version v, HttpServletRequest request)
			throws RandomizationException;

	String poseStaticInlineHtml(Version v) throws RandomizationException;

	String getAnswerForFeedback(Response r, Version v) throws RandomizationException;

	String getResponseForFeedback(Response r, Version v) throws RandomizationException;
}
