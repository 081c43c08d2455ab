/*
 * Grades free text by the share of keywords it contains, and poses it as a six-row textarea that
 * is read-only when disabled.
 */
package gateway.question;

import gateway.response.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import server.cgi.CGI;

/** A text graded by the share of the keywords ("answer", comma separated) that it holds. */
@SuppressWarnings("serial")
class KeyWords extends BasicQuestion {

	/**
	 * Example: the answer " cell , , wall" yields [cell, wall], since blank pieces are dropped and
	 * the rest trimmed.
	 */
	List<String> keywords(Version v) throws Exception {
		List<String> l = new ArrayList<String>();
		for (String a : answers())
			for (String k : randomizeText(a, v).split(","))
				if (k.trim().length() > 0)
					l.add(k.trim());
		return l;
	}

	double score(String[] values, Version v) throws Exception {
		List<String> k = keywords(v);
		int found = 0;
		// Each keyword matches literally, case ignored, bounded by the start, the end or a
		// non-word character: "cell" counts in "a cell." but not in "cells".
		for (String s : k)
			if (Pattern.compile("(^|\\W)" + Pattern.quote(s) + "($|\\W)", Pattern.CASE_INSENSITIVE).matcher(values[0]).find())
				found++;
		// No keywords give 0; otherwise, for example, 2 of 3 found give about 0.667.
		return k.isEmpty() ? 0.0 : found / (double) k.size();
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable) {
		return head(id) + "<textarea name=\"" + name(id, 0) + "\" rows=\"6\" cols=\"60\"" + (disable ? " readonly" : "") + ">"
				+ CGI.escapeHTML(values(prev)[0]) + "</textarea>\n";
	}
}
