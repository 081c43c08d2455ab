/*
 * Represents an assignment placed in a class, with its name, order, optional parent entry, total
 * points and weighting. The getters for the assignment, the class and the parent pass their
 * references through BaseDTO.getObject, and loadObject fetches a row by id through the
 * assignment-class service. The id getters read the held objects without that step.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * An assignment as placed in a class (table assignment_class).
 */
@SuppressWarnings("serial")
public class AssignmentClassDTO extends BaseDTO {

	private long id;
	private AssignmentDTO assignmentDTO;
	private ClassDTO classDTO;
	private String name;
	private long orderId;
	private AssignmentClassDTO parent;
	private Double totalpoints;
	/**
	 * 1.0 until set, whereas totalpoints may stay null.
	 */
	private double weighting = 1.0;
	private Date lastModified;

	public AssignmentClassDTO() {
	}

	public AssignmentClassDTO(AssignmentDTO assignmentDTO, ClassDTO classDTO, String name) {
		this.assignmentDTO = assignmentDTO;
		this.classDTO = classDTO;
		this.name = name;
	}

	/**
	 * Stores the key in id, the value loadObject then uses for its lookup.
	 */
	protected void setObjectKey(long id) {
		this.id = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.assignmentClassService().findByID(id);
	}

	public AssignmentClassDTO getParent() {
		// The field takes what getObject returns, so the next call starts from that object.
		parent = (AssignmentClassDTO) BaseDTO.getObject(parent);
		return parent;
	}

	/**
	 * null: no parent; else a reference to the assignment_class row of that id.
	 */
	public void setParentId(Long parentId) {
		if (parentId == null) {
			parent = null;
		} else {
			// A new DTO carrying only the key through setObjectId, none of the parent's other
			// fields.
			parent = new AssignmentClassDTO();
			parent.setObjectId(parentId.longValue());
		}
	}

	public AssignmentDTO getAssignmentDTO() {
		assignmentDTO = (AssignmentDTO) BaseDTO.getObject(assignmentDTO);
		return assignmentDTO;
	}

	public ClassDTO getClassDTO() {
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	/** Keys of the references without loading them (for the DAO). */
	public Long getParentId() { return parent == null ? null : Long.valueOf(parent.id); }
	/**
	 * Returns 0 when no assignment is set.
	 */
	public long getAssignmentId() { return assignmentDTO == null ? 0 : assignmentDTO.getId(); }
	/**
	 * Uses getCid of the class object, not getId, and returns 0 when no class is set.
	 */
	public long getClassId() { return classDTO == null ? 0 : classDTO.getCid(); }

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public void setAssignmentDTO(AssignmentDTO assignmentDTO) { this.assignmentDTO = assignmentDTO; }
	public void setClassDTO(ClassDTO classDTO) { this.classDTO = classDTO; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getOrderId() { return orderId; }
	public void setOrderId(long orderId) { this.orderId = orderId; }
	public void setParent(AssignmentClassDTO parent) { this.parent = parent; }
	public Double getTotalpoints() { return totalpoints; }
	public void setTotalpoints(Double totalpoints) { this.totalpoints = totalpoints; }
	public double getWeighting() { return weighting; }
	public void setWeighting(double weighting) { this.weighting = weighting; }
	public Date getLastModified() { return lastModified; }
	public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
}
