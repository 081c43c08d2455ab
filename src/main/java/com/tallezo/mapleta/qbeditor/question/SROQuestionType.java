package com.tallezo.mapleta.qbeditor.question;

import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericForm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model of one student response (part) of an inline question while it is edited.
 */
public abstract class SROQuestionType implements Serializable {

	private String mode;
	private String weighting = "1";

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWeighting() {
		return weighting;
	}

	public void setWeighting(String weighting) {
		this.weighting = weighting;
	}

	/**
	 * A new map with the part's fields, keys without the <tt>part.N.</tt> prefix.
	 */
	public Map getState() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("weighting", getWeighting());
		if (mode != null) m.put("mode", mode);
		return m;
	}

	/**
	 * Takes the part's fields, keys with the <tt>part.N.</tt> prefix.
	 */
	public abstract void setState(Map<String, String> state);

	/** Preview of the response inside the editor. */
	public abstract String getHTML();

	/** The editing form filled from this model. */
	public abstract InlineGenericForm setActionFormState();
}
