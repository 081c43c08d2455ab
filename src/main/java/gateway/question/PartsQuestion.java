/*
 * Collects part questions from flat field keys and routes each part's response, version and grade.
 * Parts are kept in a TreeMap by part number, so every walk over them goes in ascending order. A
 * part's settings may arrive before its mode; they wait in waiting and are replayed once init sees
 * part.<n>.mode and creates the part. getLocalVersion packs the parts' local versions into one
 * string, and partVersion slices them back out for every pose, grade and check. fill lays the
 * parts into the question text at its markers for the inline subclasses.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.response.CompositeResponse;
import gateway.response.Response;
import gateway.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Base of the questions made of part questions, n from 1: fields "question", "part.<n>.mode" and
 * the part's own "part.<n>.<key...>" (kept until the part's mode arrives), and "weighting" (the
 * parts' weights in part order, 1 each by default). The answer is a CompositeResponse whose value
 * n-1 is part n's response; one Version fixes every part (its local string holds the parts' own).
 */
@SuppressWarnings("serial")
abstract class PartsQuestion extends Question {

	String question;
	/**
	 * The weight of part n sits at index n-1; parts beyond the array get weight 1.
	 */
	private int[] weights = new int[0];
	final TreeMap<Integer, Question> parts = new TreeMap<Integer, Question>();
	/**
	 * For each part number, the {field suffix, value} pairs seen before that part's mode; an entry
	 * is removed when its mode arrives.
	 */
	private final Map<Integer, List<Object[]>> waiting = new HashMap<Integer, List<Object[]>>();

	/** True for the questions whose parts stand at the markers <n> of the text. */
	abstract boolean inline();

	public void init(String[] fields, String value) throws InitException {
		if (fields[0].equals("question")) {
			question = value;
		} else if (fields[0].equals("weighting")) {
			weights = Util.stringListTointArray(value, ",");
		} else if (fields[0].equals("part") && fields.length > 2) {
			Integer n = Integer.valueOf(fields[1]);
			// rest drops "part" and n, so part.2.answer.1 gives {answer, 1}.
			String[] rest = Arrays.copyOfRange(fields, 2, fields.length);
			if (rest.length == 1 && rest[0].equals("mode")) {
				Question p;
				try {
					p = Question.getQuestion(value);
				} catch (UnknownModeException e) {
					throw new InitException(e.getMessage());
				}
				// Inline subclasses place parts inside the text, so they accept only
				// InlineQuestion parts.
				if (inline() && !(p instanceof InlineQuestion))
					throw new InitException(MessageUtils.getMessage("Question.NotAnInlinePart", new Object[] { value }));
				p.setParent(this);
				parts.put(n, p);
				// Replays the buffered fields in arrival order now that the part exists.
				List<Object[]> l = waiting.remove(n);
				for (int i = 0; l != null && i < l.size(); i++)
					p.init((String[]) l.get(i)[0], (String) l.get(i)[1]);
			} else if (rest.length == 1 && rest[0].equals("name")) {
				// the editor's span id
			} else if (parts.containsKey(n)) {
				parts.get(n).init(rest, value);
			} else {
				if (!waiting.containsKey(n))
					waiting.put(n, new ArrayList<Object[]>());
				waiting.get(n).add(new Object[] { rest, value });
			}
		} else {
			super.init(fields, value);
		}
	}

	public String getResponseType() {
		return CompositeResponse.getType();
	}

	String head(String id) {
		// The length is the highest part number, not the count, so with gaps in the numbering
		// index n-1 of every part is still covered.
		return getResponseTypeTag(id) + "<input type=hidden name=\"ans." + id + ".length\" value=\""
				+ (parts.isEmpty() ? 0 : parts.lastKey()) + "\">\n";
	}

	/** Part n's response. */
	static Response partResponse(Response r, int n) {
		// Index n-1 because parts count from 1; a missing response or a value that is not a
		// Response gives null.
		Object o = r == null ? null : r.getValue(n - 1);
		return o instanceof Response ? (Response) o : null;
	}

	/** Each part's local version, as "length:local" one after the other. */
	String getLocalVersion(RandomizationVariables rv) {
		StringBuffer sb = new StringBuffer();
		for (Question p : parts.values()) {
			String s = p.getLocalVersion(rv);
			// The length prefix lets a local string contain ':' itself; parts with locals "*" and
			// "2,0,1" give "1:*5:2,0,1".
			sb.append(s.length()).append(':').append(s);
		}
		return sb.toString();
	}

	/** Part n's version: the same variables and its own local string. */
	Version partVersion(Version v, int n) {
		Version pv = new Version();
		pv.setRandomization(v.getRandomization());
		String s = v.getLocal();
		try {
			int i = 0;
			for (Integer k : parts.keySet()) {
				// Walks the keys in the same order as getLocalVersion: it reads the length up to
				// ':' and skips that many characters. For "1:*5:2,0,1", part one gets "*" (c=1,
				// end=3), and part two starts at i=3 (c=4, end=10) and gets "2,0,1".
				int c = s.indexOf(':', i), end = c + 1 + Integer.parseInt(s.substring(i, c));
				if (k == n)
					pv.setLocal(s.substring(c + 1, end));
				i = end;
			}
		} catch (RuntimeException e) {
			pv.setLocal("*");
		}
		return pv;
	}

	/** Part n's grade. */
	double grade(int n, Response r, Version v) {
		try {
			return parts.get(n).grade(partResponse(r, n), partVersion(v, n));
		} catch (RuntimeException e) {
			return 0.0;
		}
	}

	public double grade(Response r, Version v) {
		double sum = 0, total = 0;
		for (int n : parts.keySet()) {
			// Weighting "2,1" with three parts graded 1, 0 and 1 gives (2+0+1)/(2+1+1) = 0.75.
			double w = n <= weights.length ? weights[n - 1] : 1;
			sum += w * grade(n, r, v);
			total += w;
		}
		// With no parts or all-zero weights the total is 0, and the grade is 0 rather than NaN.
		return total == 0 ? 0.0 : sum / total;
	}

	public String getFormatErrors(Response r, Version v) {
		for (int n : parts.keySet()) {
			String s = parts.get(n).getFormatErrors(partResponse(r, n), partVersion(v, n));
			// Only the first format error in part order is reported.
			if (s != null)
				return s;
		}
		return null;
	}

	public String[] getAnswer() {
		List<String> l = new ArrayList<String>();
		for (Question p : parts.values())
			l.addAll(Arrays.asList(p.getAnswer()));
		return l.toArray(new String[l.size()]);
	}

	public int getSize() {
		return parts.size();
	}

	public void setEnvironment(Properties properties) {
		super.setEnvironment(properties);
		for (Question p : parts.values())
			p.setEnvironment(properties);
	}

	public boolean isComplete() {
		if (inline()) {
			if (question == null)
				incompleteMsg.append(MessageUtils.getMessage("Question.QuestionFieldUnset")).append("<br>");
			// The iterator numbers markers from 0 while parts count from 1, hence the +1.
			for (Blanks.QuestionTextIterator it = new Blanks.QuestionTextIterator(question == null ? "" : question); it.hasNext();) {
				Object o = it.next();
				if (o instanceof Integer && !parts.containsKey((Integer) o + 1))
					incompleteMsg.append(MessageUtils.getMessage("Question.MissingPart", new Object[] { (Integer) o + 1 })).append("<br>");
			}
		}
		// Also reports parts whose fields arrived but whose mode never did, listing their numbers.
		if (parts.isEmpty() || !waiting.isEmpty())
			incompleteMsg.append(MessageUtils.getMessage("Question.MissingPart", new Object[] { waiting.keySet() })).append("<br>");
		for (Question p : parts.values()) {
			// Cleared first so that a part checked again does not repeat its old messages.
			p.resetIncompleteMsg();
			if (!p.isComplete())
				incompleteMsg.append(p.getIncompleteMsg());
			// One human-gradable part makes the whole question human-gradable.
			if (p.isHumanGradable())
				setHumanGradable(true);
		}
		// questionOK takes the result of the inherited check, which runs after the parts' messages
		// are appended.
		questionOK = super.isComplete();
		return questionOK;
	}

	public boolean isComplete(Version v) {
		boolean ok = true;
		for (int n : parts.keySet()) {
			Question p = parts.get(n);
			p.resetIncompleteMsg();
			if (!p.isComplete(partVersion(v, n))) {
				incompleteMsg.append(p.getIncompleteMsg());
				// A failing part makes the result false, but the loop goes on to collect every
				// part's messages.
				ok = questionOK = false;
			}
		}
		return ok;
	}

	/** How a part is shown inside the text. */
	interface PartHtml {
		String html(int n, InlineQuestion p) throws RandomizationException;
	}

	/** The text with each marker <n> replaced by part n's html; the text itself left out if !withText. */
	String fill(String text, Version v, boolean withText, PartHtml h) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		for (Blanks.QuestionTextIterator it = new Blanks.QuestionTextIterator(text); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String)
				sb.append(withText ? randomizeText((String) o, v) : "");
			else if (parts.containsKey((Integer) o + 1))
				sb.append(h.html((Integer) o + 1, (InlineQuestion) parts.get((Integer) o + 1)));
		}
		return sb.toString();
	}

	public String poseInStaticHtml(final Version v) {
		try {
			// Each marker gets its part's static inline html, rendered with that part's own
			// version.
			return fill(question, v, true, (n, p) -> p.poseStaticInlineHtml(partVersion(v, n)));
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), question, e);
		}
	}

	/** The text with each part's response and, as the policy allows, its answer. */
	public String commentOnResponseInHtml(final Response r, double grade, final Version v, Assignment.FeedbackPolicy policy) {
		// A null policy counts as ALWAYS; shows decides from the answer policy and from whether
		// the grade reaches passingScore whether answers appear.
		final boolean answers = shows(policy == null ? Assignment.FeedbackPolicy.ALWAYS : policy.getAnswerPolicy(), grade >= passingScore);
		try {
			// Each part's response is underlined, followed, when answers are shown, by its answer
			// in italics and parentheses.
			return feedback(fill(question, v, true, (n, p) -> "<u>" + p.getResponseForFeedback(partResponse(r, n), partVersion(v, n))
					+ "</u>" + (answers ? " <i>(" + p.getAnswerForFeedback(partResponse(r, n), partVersion(v, n)) + ")</i>" : "")),
					grade, v, policy, null, null);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.FeedbackError"), question, e);
		}
	}
}
