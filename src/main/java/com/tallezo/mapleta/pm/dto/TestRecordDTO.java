/*
 * Holds one attempt row: timing, mode and grading settings, the stored grade properties and score,
 * and references to the user, class and assignment, each of which may be a key-only stub. Its
 * answer sheet items are loaded lazily from the answer sheet item service on first request and
 * then linked back to this record. The reference getters resolve stubs through BaseDTO.getObject
 * and cache them, and the id getters read keys without loading. setObjectKey and loadObject let
 * BaseDTO make stubs of a record and load them by id.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One attempt of a user at an assignment (table testrecord).
 */
@SuppressWarnings("serial")
public class TestRecordDTO extends BaseDTO {

	private long id;
	private Date start;
	private int mode;
	private boolean active;
	private UserDTO user;
	private ClassDTO classDTO;
	private AssignmentDTO assignment;
	private int gradeType;
	private boolean passFail;
	private int passingScore;
	private String externalData;
	/**
	 * Starts as an empty list rather than null, and setAnswerSheetItems keeps it non-null; an
	 * empty list is what tells getAnswerSheetItems that the items still need loading.
	 */
	private List<AnswerSheetItemDTO> answerSheetItems = new ArrayList<AnswerSheetItemDTO>();
	private Date lastAction;
	private boolean fullyGraded;
	private long duration;
	private int lastQuestionWorked;
	private Date edited;
	private Date expiry;
	private GradeProperties gradeProperties;
	private String proctor;
	private String remoteAddress;
	/**
	 * Boxed so that a record without a score can hold null instead of 0.
	 */
	private Double score;

	protected void setObjectKey(long id) {
		this.id = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.testRecordService().findByID(id);
	}

	/**
	 * The items of the record, loaded on first access.
	 */
	public List<AnswerSheetItemDTO> getAnswerSheetItems() {
		// Loads only while the list is empty and the id is positive, so an unsaved record with id
		// 0 never queries; a saved record whose item list really is empty queries again on every
		// call.
		if (answerSheetItems.isEmpty() && id > 0) {
			try {
				// Copies the service's result into a fresh ArrayList, so the list held here is one
				// this class created.
				answerSheetItems = new ArrayList<AnswerSheetItemDTO>(
						ServiceFactory.answerSheetItemService().findByTestRecordId(id));
				for (AnswerSheetItemDTO item : answerSheetItems) {
					// Points each item back at this record, so every loaded item shares this
					// instance as its test record.
					item.setTestRecord(this);
				}
			} catch (Exception e) {
				// keep the current list when loading fails
			}
		}
		return answerSheetItems;
	}

	public void setAnswerSheetItems(List<AnswerSheetItemDTO> answerSheetItems) {
		// A null argument becomes an empty list, so the next getAnswerSheetItems call goes back to
		// the service when the id is positive.
		this.answerSheetItems = (answerSheetItems == null) ? new ArrayList<AnswerSheetItemDTO>() : answerSheetItems;
	}

	public UserDTO getUser() {
		user = (UserDTO) BaseDTO.getObject(user);
		return user;
	}

	public ClassDTO getClassDTO() {
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	public AssignmentDTO getAssignment() {
		assignment = (AssignmentDTO) BaseDTO.getObject(assignment);
		return assignment;
	}

	/** Keys of the references without loading them (for the DAO). */
	public long getUserId() { return user == null ? 0 : user.getId(); }
	public long getClassId() { return classDTO == null ? 0 : classDTO.getCid(); }
	public long getAssignmentId() { return assignment == null ? 0 : assignment.getId(); }

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public Date getStart() { return start; }
	public void setStart(Date start) { this.start = start; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public void setUser(UserDTO user) { this.user = user; }
	public void setClassDTO(ClassDTO classDTO) { this.classDTO = classDTO; }
	public void setAssignment(AssignmentDTO assignment) { this.assignment = assignment; }
	public int getGradeType() { return gradeType; }
	public void setGradeType(int gradeType) { this.gradeType = gradeType; }
	public boolean isPassFail() { return passFail; }
	public void setPassFail(boolean passFail) { this.passFail = passFail; }
	public int getPassingScore() { return passingScore; }
	public void setPassingScore(int passingScore) { this.passingScore = passingScore; }
	public String getExternalData() { return externalData; }
	public void setExternalData(String externalData) { this.externalData = externalData; }
	public Date getLastAction() { return lastAction; }
	public void setLastAction(Date lastAction) { this.lastAction = lastAction; }
	public boolean isFullyGraded() { return fullyGraded; }
	public void setFullyGraded(boolean fullyGraded) { this.fullyGraded = fullyGraded; }
	public long getDuration() { return duration; }
	public void setDuration(long duration) { this.duration = duration; }
	public int getLastQuestionWorked() { return lastQuestionWorked; }
	public void setLastQuestionWorked(int lastQuestionWorked) { this.lastQuestionWorked = lastQuestionWorked; }
	public Date getEdited() { return edited; }
	public void setEdited(Date edited) { this.edited = edited; }
	public Date getExpiry() { return expiry; }
	public void setExpiry(Date expiry) { this.expiry = expiry; }
	public GradeProperties getGradeProperties() { return gradeProperties; }
	public void setGradeProperties(GradeProperties gradeProperties) { this.gradeProperties = gradeProperties; }
	public String getProctor() { return proctor; }
	public void setProctor(String proctor) { this.proctor = proctor; }
	public String getRemoteAddress() { return remoteAddress; }
	public void setRemoteAddress(String remoteAddress) { this.remoteAddress = remoteAddress; }
	public Double getScore() { return score; }
	public void setScore(Double score) { this.score = score; }
}
