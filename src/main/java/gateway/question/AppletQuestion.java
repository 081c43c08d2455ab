package gateway.question;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import javax.servlet.http.HttpServletRequest;

import server.cgi.CGI;

/**
 * The question text and an embedded object given by the instructor (field "object") that writes
 * its answer into the hidden field ans.<id>.value (element id the same; "{ID}" in the object's text
 * stands for <id>); right when it equals "answer".
 */
@SuppressWarnings("serial")
class AppletQuestion extends BasicQuestion {

	double score(String[] values, Version v) throws Exception {
		for (String a : answers())
			if (randomizeText(a, v).trim().equals(values[0].trim()))
				return 1.0;
		return 0.0;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		return head(id) + randomizeText(f.get("object", ""), v).replace("{ID}", id) + "\n<input type=hidden id=\""
				+ name(id, 0) + "\" name=\"" + name(id, 0) + "\" value=\"" + CGI.escapeHTML(values(prev)[0]) + "\">\n";
	}
}
