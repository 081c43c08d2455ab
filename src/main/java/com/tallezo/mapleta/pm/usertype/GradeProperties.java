package com.tallezo.mapleta.pm.usertype;

import java.io.Serializable;

/**
 * The stored text of a test record's grade properties.
 */
@SuppressWarnings("serial")
public class GradeProperties implements Serializable {

	private final String text;

	public GradeProperties(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
