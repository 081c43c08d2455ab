/*
 * A base class for simple response types that carry a part's settings through an edit. setState
 * strips any part.N. prefix from incoming keys, applies weighting and mode, and keeps every other
 * key except name. getState lays the kept entries over the parent's state.
 */
package com.tallezo.mapleta.qbeditor.question;

import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericForm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A response type without an editing popup: it carries an existing part through an edit
 * unchanged.
 */
abstract class PartQuestionType extends SROQuestionType {

	private final String type;
	private final Map<String, String> kept = new LinkedHashMap<String, String>();

	PartQuestionType(String mode, String type) {
		setMode(mode);
		this.type = type;
	}

	public void setState(Map<String, String> state) {
		for (Map.Entry<String, String> e : state.entrySet()) {
			// For example, part.3.grading becomes grading, and a key without that prefix is used
			// unchanged.
			String key = e.getKey().replaceFirst("^part\\.\\d+\\.", "");
			if (key.equals("weighting")) setWeighting(e.getValue());
			else if (key.equals("mode")) setMode(e.getValue());
			else if (!key.equals("name")) kept.put(key, e.getValue());
		}
	}

	public Map getState() {
		Map m = super.getState();
		m.putAll(kept);
		return m;
	}

	public String getHTML() {
		return type.equals("essay") ? "<textarea rows=\"2\" cols=\"20\" disabled></textarea>" : "<input type=\"text\" size=\"10\" disabled>";
	}

	public InlineGenericForm setActionFormState() {
		InlineGenericForm form = new InlineGenericForm();
		// Integer.parseInt throws NumberFormatException if the stored weighting is not a whole
		// number.
		form.setWeighting(Integer.parseInt(getWeighting()));
		form.setQuestionType(type);
		return form;
	}
}
