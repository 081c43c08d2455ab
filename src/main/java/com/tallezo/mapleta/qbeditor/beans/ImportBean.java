package com.tallezo.mapleta.qbeditor.beans;

import com.tallezo.mapleta.pm.dto.ClassDTO;

/**
 * Settings of a question saved by an import.
 */
public class ImportBean {
	private boolean privateQuestion;
	private boolean deleted;
	private ClassDTO author;

	public boolean isPrivate() {
		return privateQuestion;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public ClassDTO getAuthor() {
		return author;
	}
}
