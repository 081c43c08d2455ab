package com.tallezo.mathdoc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's MathML library class of the same name (not available here): only the
 * one method that the project calls, written plainly.
 */
public class WmiMathTools {
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z]+)[^>]*?(/?)>|([^<]+)");
	private static final String[][] ENTITIES = { { "&InvisibleTimes;", "*" }, { "&#x2062;", "*" }, { "&sdot;", "*" },
			{ "&middot;", "*" }, { "&times;", "*" }, { "&ApplyFunction;", "" }, { "&#x2061;", "" }, { "&minus;", "-" },
			{ "&rarr;", "->" }, { "&rightarrow;", "->" }, { "&RightArrow;", "->" }, { "&srarr;", "->" }, { "&larr;", "<-" },
			{ "&leftarrow;", "<-" }, { "&LeftArrow;", "<-" }, { "&slarr;", "<-" }, { "&hArr;", "<=>" }, { "&iff;", "<=>" },
			{ "&Leftrightarrow;", "<=>" }, { "&harr;", "<=>" }, { "&LeftRightArrow;", "<=>" }, { "&plus;", "+" },
			{ "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" }, { "&pi;", "Pi" }, { "&nbsp;", " " }, { "&thinsp;", " " } };

	/** An element: its name and children (Strings for text, Elements). */
	private static class Element {
		String name;
		List<Object> children = new ArrayList<Object>();
	}

	/**
	 * Presentation MathML (with or without xmlns) as one line of input for the computer-algebra
	 * process: token text, mrow concatenated, msup (a)^(b), mfrac (a)/(b), msqrt sqrt(a), mroot
	 * (a)^(1/(b)), invisible times and dots as *, arrows as -&gt;, &lt;- and &lt;=&gt;.
	 */
	public static String convertMathMLToTypeMK(String mathml) {
		Element root = new Element();
		List<Element> open = new ArrayList<Element>();
		open.add(root);
		Matcher m = TAG.matcher(mathml);
		while (m.find()) {
			Element top = open.get(open.size() - 1);
			if (m.group(4) != null) {
				top.children.add(m.group(4));
			} else if (m.group(1).length() > 0) {
				if (open.size() == 1) throw new IllegalArgumentException("Unbalanced " + m.group());
				open.remove(open.size() - 1);
			} else {
				Element e = new Element();
				e.name = m.group(2);
				top.children.add(e);
				if (m.group(3).length() == 0) open.add(e);
			}
		}
		if (open.size() > 1) throw new IllegalArgumentException("Unclosed <" + open.get(open.size() - 1).name + ">");
		return write(root).trim();
	}

	private static String write(Element e) {
		List<String> parts = new ArrayList<String>();
		for (Object c : e.children) {
			parts.add(c instanceof Element ? write((Element) c) : text((String) c));
		}
		String name = e.name == null ? "" : e.name;
		if (name.equals("msup") && parts.size() == 2) return "(" + parts.get(0) + ")^(" + parts.get(1) + ")";
		if (name.equals("mfrac") && parts.size() == 2) return "(" + parts.get(0) + ")/(" + parts.get(1) + ")";
		if (name.equals("mroot") && parts.size() == 2) return "(" + parts.get(0) + ")^(1/(" + parts.get(1) + "))";
		if (name.equals("msub") && parts.size() == 2) return parts.get(0) + "_" + parts.get(1);
		StringBuffer sb = new StringBuffer();
		for (String p : parts) {
			// adjacent names and numbers are a product: "x y", not the name "xy"
			if (sb.length() > 0 && p.length() > 0 && Character.isLetterOrDigit(sb.charAt(sb.length() - 1))
					&& Character.isLetterOrDigit(p.charAt(0))) sb.append(' ');
			sb.append(p);
		}
		if (name.equals("msqrt")) return "sqrt(" + sb + ")";
		if (name.equals("mfenced")) return "(" + sb + ")";
		return sb.toString();
	}

	private static String text(String s) {
		s = s.trim();
		for (String[] entity : ENTITIES) s = s.replace(entity[0], entity[1]);
		return s.replace('\u2062', '*').replace('\u22c5', '*').replace('\u00b7', '*').replace('\u2212', '-')
				.replace("\u2061", "");
	}
}
