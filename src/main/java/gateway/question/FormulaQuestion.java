package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.response.Response;
import gateway.response.StringListResponse;

import ia_math.RealInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import parser.Parser;

import server.cgi.CGI;

/**
 * Formula: "question" and "answer" (a formula, $variables allowed); right when the response takes
 * the answer's values at sample points of their variables. The mode is the parser's for the
 * response (Parser.RESTRICTED: the response must be in simplest form). Base of the other formula types, which
 * change the answers asked (answers, one text field each) or how one is compared (matches).
 */
@SuppressWarnings("serial")
class FormulaQuestion extends MathQuestion implements InlineQuestion {

	static final int EQUAL = 0, CONSTANT = 1, MULTIPLE = 2;

	final FieldTable f = new FieldTable();
	final int mode;

	FormulaQuestion() {
		this(0);
	}

	FormulaQuestion(int mode) {
		this.mode = mode;
	}

	public void init(String[] fields, String value) throws InitException {
		if (!f.take(fields, value))
			super.init(fields, value);
	}

	String text() {
		return f.get("question", "");
	}

	/** The answers of the fields for a version. */
	String[] answers(Version v) throws RandomizationException {
		return new String[] { randomizeNumeric(f.get("answer", ""), v) };
	}

	int fieldCount() {
		return 1;
	}

	/** Columns of the table of fields. */
	int columns() {
		return 1;
	}

	/** Whether a response matches an answer; IllegalArgumentException for a response that does not read. */
	boolean matches(String answer, String response) throws Exception {
		return same(answer, response, mode, EQUAL);
	}

	/** Whether an answer is one that a response can match. */
	boolean valid(String answer) throws Exception {
		return matches(answer, answer);
	}

	private static double value(Object o) {
		if (o instanceof RealInterval)
			return (((RealInterval) o).lo() + ((RealInterval) o).hi()) / 2;
		return ((Number) o).doubleValue();
	}

	private static boolean close(double a, double b) {
		return Math.abs(a - b) <= 1e-9 * (Math.abs(a) + Math.abs(b)) || Math.abs(a - b) < 1e-13;
	}

	/**
	 * Whether two formulas agree at sample points of their variables: equal values (EQUAL), values
	 * one constant apart (CONSTANT) or in one non-zero ratio (MULTIPLE). Points where the answer
	 * has no value are skipped; the response is read in the given parser mode.
	 */
	static boolean same(String answer, String response, int mode, int how) {
		Parser a = new Parser(answer), b = new Parser(response, mode);
		Set<String> names = new TreeSet<String>(Arrays.asList(a.getVariables()));
		names.addAll(Arrays.asList(b.getVariables()));
		String[] n = names.toArray(new String[names.size()]);
		Random rnd = new Random(7);
		Double first = null;
		for (int p = 0; p < 10; p++) {
			double[] x = new double[n.length];
			for (int i = 0; i < x.length; i++)
				x[i] = p < 6 ? 0.5 + 3 * rnd.nextDouble() : 7 * rnd.nextDouble() - 3.5;
			double u, w;
			try {
				u = value(a.eval(n, x));
			} catch (RuntimeException e) {
				continue;
			}
			if (Double.isNaN(u) || Double.isInfinite(u))
				continue;
			try {
				w = value(b.eval(n, x));
			} catch (RuntimeException e) {
				return false;
			}
			if (first == null) {
				if (how == MULTIPLE && Math.abs(u) < 1e-13) {
					if (!close(0, w))
						return false;
					continue;
				}
				first = how == EQUAL ? 0 : how == CONSTANT ? w - u : w / u;
				if (how == MULTIPLE && close(first, 0))
					return false;
			}
			if (!close(how == CONSTANT ? u + first : how == MULTIPLE ? u * first : u, w))
				return false;
		}
		return first != null;
	}

	/** The items of a list separated by commas (or semicolons) outside brackets. */
	static List<String> items(String s) {
		List<String> l = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : ',';
			if ("([{".indexOf(c) >= 0)
				depth++;
			else if (")]}".indexOf(c) >= 0)
				depth--;
			else if ((c == ',' || c == ';') && depth == 0) {
				l.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		return l;
	}

	/** How two items of a list compare. */
	boolean item(String answer, String response) throws Exception {
		return same(answer, response, mode, EQUAL);
	}

	/** Whether the items of two lists match one to one, in any order. */
	boolean sameLists(String answer, String response) throws Exception {
		List<String> r = items(response);
		for (String a : items(answer)) {
			boolean found = false;
			for (Iterator<String> it = r.iterator(); it.hasNext() && !found;)
				if (found = item(a, it.next()))
					it.remove();
			if (!found)
				return false;
		}
		return r.isEmpty();
	}

	static StringListResponse list(Response r) {
		return r instanceof StringListResponse ? (StringListResponse) r : null;
	}

	public double grade(Response r, Version v) {
		try {
			String[] a = answers(v);
			int right = 0;
			for (int i = 0; i < a.length; i++)
				if (matches(a[i], getMathResponse(i, list(r))))
					right++;
			return right / (double) a.length;
		} catch (Exception e) {
			return 0.0;
		}
	}

	public String getFormatErrors(Response r, Version v) {
		try {
			String[] a = answers(v);
			for (int i = 0; i < a.length; i++) {
				String s = getMathResponse(i, list(r));
				if (s.trim().length() > 0)
					matches(a[i], s);
			}
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		} catch (Exception e) {
		}
		return null;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable) {
		StringBuffer sb = new StringBuffer();
		int n = fieldCount(), c = columns();
		boolean table = n > 1, applet = useMathML(request);
		sb.append(table ? "<table>" : "");
		for (int i = 0; i < n; i++) {
			sb.append(table ? (i % c == 0 ? "<tr>" : "") + "<td>" : "");
			if (applet)
				insertAppletEntryField(sb, id, i, n, list(prev), 300, 80, CONTENT_MML);
			else
				insertTextEntryField(sb, id, i, n, list(prev), c > 1 ? 5 : 20, disable);
			sb.append(table ? "</td>" + ((i + 1) % c == 0 ? "</tr>\n" : "") : "");
		}
		return sb.append(table ? "</table>\n" : "").toString();
	}

	public String hideInlineHtml(String id, Response prev, Version v, HttpServletRequest request) {
		StringBuffer sb = new StringBuffer(getResponseTypeTag(id));
		sb.append("<input type=hidden name=\"ans.").append(id).append(".length\" value=\"").append(fieldCount()).append("\">\n");
		for (int i = 0; i < fieldCount(); i++) {
			Object o = prev == null ? null : prev.getValue(i);
			sb.append("<input type=hidden name=\"ans.").append(id).append('.').append(i).append("\" value=\"")
					.append(CGI.escapeHTML(o == null ? "" : o.toString())).append("\">\n");
		}
		return sb.toString();
	}

	public String poseInHtml(String id, Response r, Version v, HttpServletRequest request) {
		try {
			return randomizeText(text(), v) + "<p>\n" + poseInlineHtml(id, r, v, request, false) + " <a href=\""
					+ getMathHelpURL(request) + "\">" + MessageUtils.getMessage("MathQuestion.Help") + "</a>\n";
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), text(), e);
		}
	}

	public String poseStaticInlineHtml(Version v) {
		return "__________";
	}

	public String poseInStaticHtml(Version v) {
		return randomized(text(), v);
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		String[] a = answers(v);
		for (int i = 0; i < a.length; i++)
			sb.append(i > 0 ? ", " : "").append(getDisplayMathAnswer(a[i], i, list(r)));
		return sb.toString();
	}

	public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fieldCount(); i++)
			sb.append(i > 0 ? ", " : "").append(getDisplayMathResponse(i, list(r)));
		return sb.toString();
	}

	public String commentOnResponseInHtml(Response r, double grade, Version v, Assignment.FeedbackPolicy p) {
		return feedback(text(), r, grade, v, p, this);
	}

	public String[] getAnswer() {
		return f.all("answer").toArray(new String[0]);
	}

	public int getSize() {
		return fieldCount();
	}

	public boolean isComplete() {
		if (f.get("question") == null && !isBlank())
			incompleteMsg.append(MessageUtils.getMessage("Question.QuestionFieldUnset")).append("<br>");
		if (f.all("answer").isEmpty())
			incompleteMsg.append(MessageUtils.getMessage("Question.AnswerFieldUnset")).append("<br>");
		questionOK = super.isComplete();
		return questionOK;
	}

	public boolean isComplete(Version v) {
		String a = "";
		try {
			for (String s : answers(v))
				if (!valid(a = s))
					throw new Exception("");
			return true;
		} catch (Exception e) {
			incompleteMsg.append(MessageUtils.getMessage("FormulaQuestion.BadAnswer", new Object[] { a })).append(' ')
					.append(e.getMessage()).append("<br>");
			return questionOK = false;
		}
	}
}
