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

	public void setPrivate(boolean privateQuestion) {
		this.privateQuestion = privateQuestion;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public ClassDTO getAuthor() {
		return author;
	}

	public void setAuthor(ClassDTO author) {
		this.author = author;
	}
}
