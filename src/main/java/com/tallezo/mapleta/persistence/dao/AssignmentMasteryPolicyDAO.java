/*
 * Declares, on top of GenericDAO, reading, replacing and deleting the mastery rules of one
 * assignment class, each keyed by its assignment-class id.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;
import java.util.List;

/**
 * DAO of mastery rules of assignments (table assignment_mastery_policy).
 */
public interface AssignmentMasteryPolicyDAO extends GenericDAO {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException;

	/**
	 * Takes the whole list of rules for that assignment class in one call.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPolicyDTO> records) throws DAOException;

	public List<AssignmentMasteryPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException;
}
