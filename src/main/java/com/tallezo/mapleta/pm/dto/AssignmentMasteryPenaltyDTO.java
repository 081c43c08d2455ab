/*
 * A plain serializable value for one penalty row: the assignment-class key, the group key and the
 * count of wrong answers allowed in that group. After construction, only the assignment-class key
 * has a setter, so the other two fields stay as the constructor set them.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * Wrong answers allowed in a group of a mastery assignment (table assignment_mastery_penalty).
 */
@SuppressWarnings("serial")
public class AssignmentMasteryPenaltyDTO implements Serializable {

	private long assignmentClassId;
	private long groupId;
	private int wrongAnswersAllowed;

	public AssignmentMasteryPenaltyDTO(long assignmentClassId, long groupId, int wrongAnswersAllowed) {
		this.assignmentClassId = assignmentClassId;
		this.groupId = groupId;
		this.wrongAnswersAllowed = wrongAnswersAllowed;
	}

	public long getAssignmentClassId() { return assignmentClassId; }
	public void setAssignmentClassId(long assignmentClassId) { this.assignmentClassId = assignmentClassId; }
	public long getGroupId() { return groupId; }
	public int getWrongAnswersAllowed() { return wrongAnswersAllowed; }
}
