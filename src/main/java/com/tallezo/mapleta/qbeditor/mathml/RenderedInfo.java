package com.tallezo.mapleta.qbeditor.mathml;

import java.util.Map;

/**
 * Result of MathRenderer.parse: the rewritten text and the MathML of each placeholder id.
 */
public class RenderedInfo {
	private final String question;
	private final Map<String, String> map;

	public RenderedInfo(String question, Map<String, String> map) {
		this.question = question;
		this.map = map;
	}

	public String getQuestion() {
		return question;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
