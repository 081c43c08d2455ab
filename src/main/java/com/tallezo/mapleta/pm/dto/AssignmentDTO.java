/*
 * Holds one assignment row and refers to its owning class through a ClassDTO that may be a
 * key-only stub. getClassDTO swaps such a stub for the loaded class via BaseDTO.getObject and
 * caches it, while getClassId reads the key without loading. setObjectKey and loadObject let
 * BaseDTO build and load stubs of an assignment by id.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * The content of an assignment, owned by a class (table assignment).
 */
@SuppressWarnings("serial")
public class AssignmentDTO extends BaseDTO {

	private long id;
	private String name;
	private ClassDTO classDTO;
	private Double totalPoints;
	/**
	 * A weighting that is never set stays 1.0.
	 */
	private double weighting = 1.0;
	private Date lastModified;

	protected void setObjectKey(long id) {
		this.id = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.assignmentService().findByID(id);
	}

	public ClassDTO getClassDTO() {
		// Stores what getObject returns, so a stub is loaded only once; if loading fails or yields
		// null, the stub itself is kept and returned.
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	/**
	 * The cid of the owning class, 0 when there is none.
	 */
	public long getClassId() {
		return classDTO == null ? 0 : classDTO.getCid();
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setClassDTO(ClassDTO classDTO) { this.classDTO = classDTO; }
	public Double getTotalPoints() { return totalPoints; }
	public void setTotalPoints(Double totalPoints) { this.totalPoints = totalPoints; }
	public double getWeighting() { return weighting; }
	public void setWeighting(double weighting) { this.weighting = weighting; }
	public Date getLastModified() { return lastModified; }
	public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
}
