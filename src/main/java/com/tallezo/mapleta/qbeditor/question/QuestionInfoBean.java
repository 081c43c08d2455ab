/*
 * Holds the texts that the inline editor shows beside a question. Feedback and solution are single
 * strings, algorithm and info are arrays, and hints is a list, each read and written through plain
 * accessors.
 */
package com.tallezo.mapleta.qbeditor.question;

import java.io.Serializable;
import java.util.List;

/**
 * The texts of a question shown beside the inline editor: feedback, solution, algorithm, info
 * and hints.
 */
public class QuestionInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String feedback;
	private String solution;
	/**
	 * The setters keep the caller's own arrays and list, so later changes to them show through the
	 * getters.
	 */
	private String[] algorithm;
	private String[] info;
	private List<String> hints;
	private String showTab;

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String[] getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String[] algorithm) {
		this.algorithm = algorithm;
	}

	public String[] getInfo() {
		return info;
	}

	public void setInfo(String[] info) {
		this.info = info;
	}

	public List<String> getHints() {
		return hints;
	}

	public void setHints(List<String> hints) {
		this.hints = hints;
	}

	public void setShowTab(String showTab) {
		this.showTab = showTab;
	}
}
