/*
 * Declares, on top of GenericDAO, how prerequisite terms are read, replaced and deleted, each call
 * keyed by an assignment-class id.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import java.util.List;

/**
 * DAO of prerequisite terms of assignments (table assignment_advanced_policy).
 */
public interface AssignmentAdvancedPolicyDAO extends GenericDAO {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException;

	/**
	 * Narrows the delete to the terms of one assignment within that assignment class.
	 */
	public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws DAOException;

	/**
	 * Takes the whole list of terms for one assignment class in a single call.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws DAOException;

	public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException;
}
