/*
 * Holds one term of an assignment's prerequisite rule as a plain serializable value; only the two
 * ids can change after construction.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * One term of an assignment's prerequisites (table assignment_advanced_policy): terms with the same
 * andId are alternatives (orId), the groups must all hold.
 */
@SuppressWarnings("serial")
public class AssignmentAdvancedPolicyDTO implements Serializable {

	private long assignmentClassId;
	private int andId;
	private int orId;
	private boolean has;
	private int keyword;
	private long assignmentId;

	/**
	 * Builds a complete term; all six values must be known at creation, since four of them have no
	 * setter.
	 */
	public AssignmentAdvancedPolicyDTO(long assignmentClassId, int andId, int orId, boolean has, int keyword, long assignmentId) {
		this.assignmentClassId = assignmentClassId;
		this.andId = andId;
		this.orId = orId;
		this.has = has;
		this.keyword = keyword;
		this.assignmentId = assignmentId;
	}

	public long getAssignmentClassId() { return assignmentClassId; }
	public void setAssignmentClassId(long assignmentClassId) { this.assignmentClassId = assignmentClassId; }
	public int getAndId() { return andId; }
	public int getOrId() { return orId; }
	/**
	 * Named has() rather than isHas(), so JavaBeans introspection, as used by BeanUtils, does not
	 * expose it as a property.
	 */
	public boolean has() { return has; }
	public int getKeyword() { return keyword; }
	public long getAssignmentId() { return assignmentId; }
	public void setAssignmentId(long assignmentId) { this.assignmentId = assignmentId; }
}
