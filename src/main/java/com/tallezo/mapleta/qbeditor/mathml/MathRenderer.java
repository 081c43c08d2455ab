package com.tallezo.mapleta.qbeditor.mathml;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the MathML of a text by editor placeholders.
 */
public class MathRenderer {

	private static final Pattern MATH = Pattern.compile("<math\\b[^>]*>.*?</math>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Each <tt>&lt;math&gt;</tt> element becomes a placeholder with id <tt>MML_n</tt>, n counting
	 * up from firstId; the map of the result gives the MathML of each id.
	 */
	public static RenderedInfo parse(String text, int firstId) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) return new RenderedInfo(null, map);
		Matcher m = MATH.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String id = "MML_" + (firstId + map.size());
			map.put(id, m.group());
			m.appendReplacement(sb, "<img class=\"mathml\" id=\"" + id + "\" alt=\"(math)\">");
		}
		m.appendTail(sb);
		return new RenderedInfo(sb.toString(), map);
	}
}
