/*
 * Poses a text with numbered blanks and grades the words filled into them. render walks the
 * question text with Blanks.QuestionTextIterator. It randomizes literal text and turns each blank
 * index into a text field, the posted word underlined, or a line, depending on the mode. score
 * compares each posted value with the answer at the same index after randomizeText and normal, and
 * returns the share that match. Feedback pairs the text showing the posted words with a comma list
 * of all the answers.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.response.Response;
import gateway.response.StringListResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import server.cgi.CGI;

/**
 * A text with word blanks: the markers <n> of "question" take the words "answer.<n>", one text
 * field each (ans.<id>.<n-1>); compared trimmed and ignoring case; the grade is the share right.
 */
@SuppressWarnings("serial")
class CompleteSentence extends BasicQuestion {

	/**
	 * Display modes of render: FIELDS for input, WORDS for feedback, LINES for the static print
	 * view.
	 */
	private static final int FIELDS = 0, WORDS = 1, LINES = 2;

	public String getResponseType() {
		return StringListResponse.getType();
	}

	/**
	 * The number of blanks taken from the response equals the number of answer entries.
	 */
	int fieldCount() {
		return f.list("answer").size();
	}

	double score(String[] values, Version v) throws Exception {
		List<String> a = f.list("answer");
		int right = 0;
		// a.get(i) requires at least as many answer entries as posted values.
		for (int i = 0; i < values.length; i++)
			if (normal(randomizeText(a.get(i), v)).equals(normal(values[i])))
				right++;
		// Example: 3 values of which 2 match give 2/3, about 0.667; no values give 0 instead of a
		// division by zero.
		return values.length == 0 ? 0.0 : right / (double) values.length;
	}

	/** The text with each blank as an input field, the posted word or a line. */
	private String render(String id, String[] values, Version v, boolean disable, int show) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		for (Blanks.QuestionTextIterator it = new Blanks.QuestionTextIterator(text()); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String) {
				sb.append(randomizeText((String) o, v));
				continue;
			}
			// A non-String item from the iterator is a blank's index; a blank beyond the posted
			// values is shown with an empty string.
			int k = (Integer) o;
			String s = k < values.length ? values[k] : "";
			sb.append(show == FIELDS ? textField(name(id, k), s, 10, disable)
					: show == WORDS ? "<u>" + CGI.escapeHTML(s).replace("$", "&#36;") + "</u>" : "__________");
		}
		return sb.toString();
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		return head(id) + render(id, values(prev), v, disable, FIELDS);
	}

	public String poseInHtml(String id, Response r, Version v, HttpServletRequest request) {
		try {
			return poseInlineHtml(id, r, v, request, false);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), text(), e);
		}
	}

	public String poseInStaticHtml(Version v) {
		try {
			// With no id and no values, every blank is drawn as a line.
			return render(null, new String[0], v, false, LINES);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), text(), e);
		}
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		for (String a : f.list("answer"))
			sb.append(sb.length() > 0 ? ", " : "").append(randomizeText(a, v));
		return sb.toString();
	}

	public String commentOnResponseInHtml(Response r, double grade, Version v, Assignment.FeedbackPolicy p) {
		try {
			// The response is shown as the text with its words underlined; a randomization failure
			// here or in the answer list falls back to the feedback error report.
			return feedback(render(null, values(r), v, false, WORDS), grade, v, p, null, getAnswerForFeedback(r, v));
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.FeedbackError"), text(), e);
		}
	}
}
