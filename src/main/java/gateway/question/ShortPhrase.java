package gateway.question;

import gateway.response.Response;

import javax.servlet.http.HttpServletRequest;

/** A short text equal to one of the accepted phrases ("answer", "answer.<k>"), case and extra blanks ignored. */
@SuppressWarnings("serial")
class ShortPhrase extends BasicQuestion {

	double score(String[] values, Version v) throws Exception {
		for (String a : answers())
			if (normal(randomizeText(a, v)).equals(normal(values[0])))
				return 1.0;
		return 0.0;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable) {
		return head(id) + textField(name(id, 0), values(prev)[0], 30, disable);
	}
}
