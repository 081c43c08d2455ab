/*
 * A plain holder for one question group: its id, the assignment id as a raw key, its order
 * position, its name, how many questions to draw and an integer weighting. It does not override
 * setObjectKey, so calling setObjectId on it throws UnsupportedOperationException.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * A group of questions of an assignment, of which select are drawn (table questiongroup).
 */
@SuppressWarnings("serial")
public class QuestionGroupDTO extends BaseDTO {

	private long id;
	private long assignmentId;
	private int orderId;
	private String name;
	private int select;
	private int weighting;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getAssignmentId() { return assignmentId; }
	public void setAssignmentId(long assignmentId) { this.assignmentId = assignmentId; }
	public int getOrderId() { return orderId; }
	public void setOrderId(int orderId) { this.orderId = orderId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSelect() { return select; }
	public void setSelect(int select) { this.select = select; }
	public int getWeighting() { return weighting; }
	public void setWeighting(int weighting) { this.weighting = weighting; }
}
