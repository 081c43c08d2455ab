package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.response.Response;
import gateway.response.StringListResponse;
import gateway.response.StringResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import server.cgi.CGI;

/**
 * Base of the question types without mathematics: the question text, the type's fields, and a
 * response in one field (StringResponse, ans.<id>.value) or in several (StringListResponse,
 * ans.<id>.0, ans.<id>.1, ...). A type writes its input fields in poseInlineHtml, grades the
 * posted values in score and shows its answer in getAnswerForFeedback.
 */
@SuppressWarnings("serial")
abstract class BasicQuestion extends Question implements InlineQuestion {

	final FieldTable f = new FieldTable();

	public void init(String[] fields, String value) throws InitException {
		if (!f.take(fields, value))
			super.init(fields, value);
	}

	String text() {
		return f.get("question", "");
	}

	/** The accepted answers: "answer" and answer.1, answer.2, ... */
	List<String> answers() {
		return f.all("answer");
	}

	public String getResponseType() {
		return StringResponse.getType();
	}

	boolean isList() {
		return getResponseType().equals(StringListResponse.getType());
	}

	/** Number of values posted: 1 unless the response is a list. */
	int fieldCount() {
		return 1;
	}

	/** The posted values, "" where nothing was posted. */
	String[] values(Response r) {
		String[] s = new String[fieldCount()];
		for (int i = 0; i < s.length; i++) {
			Object o = r == null ? null : r.getValue(i);
			s[i] = o == null ? "" : o.toString();
		}
		return s;
	}

	/** Name of input field i. */
	String name(String id, int i) {
		return "ans." + id + "." + (isList() ? "" + i : "value");
	}

	/** The hidden type (and length) of the response. */
	String head(String id) {
		String s = getResponseTypeTag(id);
		return isList() ? s + "<input type=hidden name=\"ans." + id + ".length\" value=\"" + fieldCount() + "\">\n" : s;
	}

	/** A random order of n items with the (0-based) fixed ones kept in place, as "2,0,1". */
	static String shuffle(int n, List<Integer> fixed) {
		List<Integer> moving = new ArrayList<Integer>();
		for (int k = 0; k < n; k++)
			if (!fixed.contains(k))
				moving.add(k);
		Collections.shuffle(moving);
		StringBuffer sb = new StringBuffer();
		for (int k = 0, m = 0; k < n; k++)
			sb.append(k > 0 ? "," : "").append(fixed.contains(k) ? k : moving.get(m++));
		return sb.toString();
	}

	/** The order of n items that a version's local string holds; the stored order if none. */
	static int[] order(String local, int n) {
		int[] o = new int[n];
		try {
			String[] s = local.split(",");
			boolean[] seen = new boolean[n];
			for (int k = 0; k < n; k++) {
				o[k] = Integer.parseInt(s[k]);
				if (seen[o[k]])
					throw new IllegalArgumentException();
				seen[o[k]] = true;
			}
			if (s.length == n)
				return o;
		} catch (RuntimeException e) {
		}
		for (int k = 0; k < n; k++)
			o[k] = k;
		return o;
	}

	/** The items as a lettered list, in the version's order, for the printed page. */
	String letteredList(List<String> items, Version v) {
		StringBuffer sb = new StringBuffer("<ol type=\"a\">\n");
		for (int k : order(v.getLocal(), items.size()))
			sb.append("<li>").append(randomized(items.get(k), v)).append("</li>\n");
		return sb.append("</ol>").toString();
	}

	static String textField(String name, String value, int size, boolean disable) {
		return "<input type=\"text\" name=\"" + name + "\" value=\"" + CGI.escapeHTML(value) + "\" size=\"" + size + "\""
				+ (disable ? " readonly=\"readonly\"" : "") + ">\n";
	}

	/** Trimmed, blanks collapsed, lower case. */
	static String normal(String s) {
		return s.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	abstract double score(String[] values, Version v) throws Exception;

	public double grade(Response r, Version v) {
		try {
			return score(values(r), v);
		} catch (Exception e) {
			return 0.0;
		}
	}

	public String hideInlineHtml(String id, Response prev, Version v, HttpServletRequest request) {
		StringBuffer sb = new StringBuffer(head(id));
		String[] s = values(prev);
		for (int i = 0; i < s.length; i++)
			sb.append("<input type=hidden name=\"").append(name(id, i)).append("\" value=\"")
					.append(CGI.escapeHTML(s[i])).append("\">\n");
		return sb.toString();
	}

	public String poseStaticInlineHtml(Version v) {
		return "__________";
	}

	public String poseInHtml(String id, Response r, Version v, HttpServletRequest request) {
		try {
			return randomizeText(text(), v) + "<p>\n" + poseInlineHtml(id, r, v, request, false);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), text(), e);
		}
	}

	public String poseInStaticHtml(Version v) {
		return randomized(text(), v);
	}

	public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		for (String s : values(r))
			sb.append(sb.length() > 0 ? ", " : "").append(CGI.escapeHTML(s));
		return sb.toString();
	}

	public String commentOnResponseInHtml(Response r, double grade, Version v, Assignment.FeedbackPolicy p) {
		return feedback(text(), r, grade, v, p, this);
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		List<String> a = answers();
		return a.isEmpty() ? "" : randomizeText(a.get(0), v);
	}

	public String[] getAnswer() {
		return answers().toArray(new String[0]);
	}

	public int getSize() {
		return fieldCount();
	}

	/** What the type still lacks, or null. */
	String missing() {
		return answers().isEmpty() ? MessageUtils.getMessage("Question.AnswerFieldUnset") : null;
	}

	public boolean isComplete() {
		if (f.get("question") == null && !isBlank())
			incompleteMsg.append(MessageUtils.getMessage("Question.QuestionFieldUnset")).append("<br>");
		String m = missing();
		if (m != null)
			incompleteMsg.append(m).append("<br>");
		questionOK = super.isComplete();
		return questionOK;
	}
}
