/*
 * A plain serializable value for one ordering rule between two groups, keyed by the
 * assignment-class id. The constructor sets all three keys. Afterwards, only the assignment-class
 * key has a setter, so the two group ids stay as built.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * A mastery rule: the group completeGroupId must be mastered before beforeGroupId (table assignment_mastery_policy).
 */
@SuppressWarnings("serial")
public class AssignmentMasteryPolicyDTO implements Serializable {

	private long assignmentClassId;
	private long completeGroupId;
	private long beforeGroupId;

	public AssignmentMasteryPolicyDTO(long assignmentClassId, long completeGroupId, long beforeGroupId) {
		this.assignmentClassId = assignmentClassId;
		this.completeGroupId = completeGroupId;
		this.beforeGroupId = beforeGroupId;
	}

	public long getAssignmentClassId() { return assignmentClassId; }
	public void setAssignmentClassId(long assignmentClassId) { this.assignmentClassId = assignmentClassId; }
	public long getCompleteGroupId() { return completeGroupId; }
	public long getBeforeGroupId() { return beforeGroupId; }
}
