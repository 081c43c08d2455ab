package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Adaptive inline question: an inline question (as Blanks) whose text is cut into sections by
 * <hr class="dynamic_section">. The sections are shown up to the first one not yet answered right
 * (the earlier ones read-only); the parts of later sections keep their answers in hidden fields.
 */
@SuppressWarnings("serial")
public class DynamicInline extends PartsQuestion {

	static final Pattern SECTION = Pattern.compile("<hr[^>]*dynamic_section[^>]*>", Pattern.CASE_INSENSITIVE);

	public DynamicInline() {
	}

	boolean inline() {
		return true;
	}

	/** Whether every part of a section is answered right. */
	private boolean right(String section, final Response r, final Version v) throws RandomizationException {
		final boolean[] right = { r != null };
		fill(section, v, false, (n, p) -> {
			right[0] &= grade(n, r, v) >= 1.0;
			return "";
		});
		return right[0];
	}

	public String poseInHtml(final String id, final Response r, final Version v, final HttpServletRequest request) {
		try {
			StringBuffer sb = new StringBuffer(head(id));
			boolean open = true, first = true;
			for (String s : SECTION.split(question, -1)) {
				final boolean done = open && right(s, r, v);
				if (open)
					sb.append(first ? "" : "<hr>\n").append(
							fill(s, v, true, (n, p) -> p.poseInlineHtml(id + "." + n, partResponse(r, n), partVersion(v, n), request, done)));
				else
					sb.append(fill(s, v, false, (n, p) -> p.hideInlineHtml(id + "." + n, partResponse(r, n), partVersion(v, n), request)));
				open = done;
				first = false;
			}
			return sb.toString();
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), question, e);
		}
	}
}
