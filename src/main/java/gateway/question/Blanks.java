/*
 * Poses a question whose text holds numbered markers, each replaced by an inline part.
 * QuestionTextIterator splits such text into literal strings and 0-based marker indices, always
 * holding the next item ready.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Inline question: the text "question" with response markers <n>, part n (an InlineQuestion)
 * posed in place of marker n with the id <id>.<n>.
 */
@SuppressWarnings("serial")
public class Blanks extends PartsQuestion {

	/** The text between markers (String) and the markers <n> (Integer n-1), in order. */
	public static class QuestionTextIterator implements Iterator<Object> {

		private static final Pattern MARKER = Pattern.compile("<(\\d+)>");

		private final String text;
		private final Matcher m;
		private int pos;
		/**
		 * The item next() will return, computed in advance; null marks the end.
		 */
		private Object next;

		public QuestionTextIterator(String text) {
			this.text = text;
			m = MARKER.matcher(text);
			advance();
		}

		private void advance() {
			// Empty text yields no items at all.
			if (pos >= text.length()) {
				next = null;
			} else if (m.find(pos)) {
				// Text before a marker is returned first and the marker on the following call: "x
				// <2> y" yields "x ", 1, " y".
				if (m.start() > pos) {
					next = text.substring(pos, m.start());
					pos = m.start();
				} else {
					// Markers are 1-based in the text, so <1> gives 0 and <0> gives -1.
					next = Integer.valueOf(Integer.parseInt(m.group(1)) - 1);
					pos = m.end();
				}
			} else {
				next = text.substring(pos);
				pos = text.length();
			}
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (next == null)
				throw new NoSuchElementException();
			Object o = next;
			advance();
			return o;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public Blanks() {
	}

	boolean inline() {
		return true;
	}

	public String poseInHtml(final String id, final Response r, final Version v, final HttpServletRequest request) {
		try {
			// Each part is posed with the id id.n and its own response and version taken from
			// partResponse and partVersion.
			return head(id) + fill(question, v, true,
					(n, p) -> p.poseInlineHtml(id + "." + n, partResponse(r, n), partVersion(v, n), request, false));
		} catch (RandomizationException e) {
			// A randomization failure replaces the whole question with an error report.
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), question, e);
		}
	}
}
