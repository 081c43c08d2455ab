/*
 * Holds one question row with its texts, flags, tags and dates, plus two references. The author is
 * a ClassDTO. The latest revision is another QuestionDTO that may be a key-only stub;
 * getLatestRevision resolves it through BaseDTO.getObject and caches the result, while getAuthorId
 * and getLatestRevisionId read keys without loading anything. setObjectKey and loadObject let
 * BaseDTO create stubs of a question and load them by id through the question service.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * A question, or a revision of one (table question).
 */
@SuppressWarnings("serial")
public class QuestionDTO extends BaseDTO {

	private long id;
	private String mode, modeDescription, name, questionText, algorithm, hint, comment, info, solution;
	private boolean questionPrivate, deleted;
	private String uid, questionFields, tags, description, annotation;
	private Date created, lastModified;
	/**
	 * The author is a class, not a user, so getAuthorId returns a cid.
	 */
	private ClassDTO author;
	/**
	 * Points at another question row and may be a stub holding only an id until getLatestRevision
	 * loads it.
	 */
	private QuestionDTO latestRevision;

	public QuestionDTO() {
	}

	protected void setObjectKey(long id) {
		this.id = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.questionService().getQuestion(id);
	}

	/**
	 * The cid of the authoring class, 0 when there is none.
	 */
	public long getAuthorId() {
		return author == null ? 0 : author.getCid();
	}

	public QuestionDTO getLatestRevision() {
		// The loaded revision replaces the stub in this field, so later calls skip the service; if
		// loading fails or returns null, the stub is kept.
		latestRevision = (QuestionDTO) BaseDTO.getObject(latestRevision);
		return latestRevision;
	}

	/**
	 * The id of the latest revision, null when none is set.
	 */
	public Long getLatestRevisionId() {
		// Reads the id field directly, so no load is triggered; a stub with id 42 gives 42 even
		// before getLatestRevision has run.
		return latestRevision == null ? null : Long.valueOf(latestRevision.id);
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	/**
	 * There is no getter for the author object itself; callers reach only its key, through
	 * getAuthorId.
	 */
	public void setAuthor(ClassDTO author) { this.author = author; }
	public void setLatestRevision(QuestionDTO latestRevision) { this.latestRevision = latestRevision; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getModeDescription() { return modeDescription; }
	public void setModeDescription(String modeDescription) { this.modeDescription = modeDescription; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQuestionText() { return questionText; }
	public void setQuestionText(String questionText) { this.questionText = questionText; }
	public String getAlgorithm() { return algorithm; }
	public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
	public String getHint() { return hint; }
	public void setHint(String hint) { this.hint = hint; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public String getSolution() { return solution; }
	public void setSolution(String solution) { this.solution = solution; }
	public boolean isQuestionPrivate() { return questionPrivate; }
	public void setQuestionPrivate(boolean questionPrivate) { this.questionPrivate = questionPrivate; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getQuestionFields() { return questionFields; }
	public void setQuestionFields(String questionFields) { this.questionFields = questionFields; }
	public String getTags() { return tags; }
	public void setTags(String tags) { this.tags = tags; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAnnotation() { return annotation; }
	public void setAnnotation(String annotation) { this.annotation = annotation; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
	public Date getLastModified() { return lastModified; }
	public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
}
