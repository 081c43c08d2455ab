package gateway.question;

import gateway.question.list.Display;
import gateway.question.list.ListEntry;
import gateway.question.random.RandomizationException;
import gateway.response.Response;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * List question: entries "answer.<k>" with the credit "credit.<k>" (default 1) they earn, asked
 * through a gateway.question.list.Display; the grade is the credit of
 * the first entry equal to the response (trimmed, case ignored), else 0.
 */
@SuppressWarnings("serial")
class ListBasedPartialCreditQuestion extends BasicQuestion {

	List<String> answers() {
		return f.list("answer");
	}

	ListEntry[] entries() {
		List<String> a = answers(), c = f.list("credit");
		ListEntry[] e = new ListEntry[a.size()];
		for (int k = 0; k < e.length; k++)
			e[k] = new ListEntry(a.get(k), k < c.size() ? Double.parseDouble(c.get(k).trim()) : 1.0);
		return e;
	}

	Display display() {
		return Display.create(entries());
	}

	public String getResponseType() {
		return display().getResponseType();
	}

	double score(String[] values, Version v) throws Exception {
		for (ListEntry e : entries())
			if (normal(randomizeText(e.answer, v)).equals(normal(values[0])))
				return e.credit;
		return 0.0;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		return display().getDisplay(id, prev, v, disable);
	}

	/** The entry of the most credit. */
	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		ListEntry best = null;
		for (ListEntry e : entries())
			if (best == null || e.credit > best.credit)
				best = e;
		return best == null ? "" : randomizeText(best.answer, v);
	}
}
