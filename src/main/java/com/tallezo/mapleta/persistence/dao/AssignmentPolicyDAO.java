/*
 * Declares, on top of GenericDAO, reading, deleting and changing the visibility of the policy of
 * one assignment in a class, each looked up by its assignment-class id.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;

/**
 * DAO of the policies of assignments in classes (table assignment_policy).
 */
public interface AssignmentPolicyDAO extends GenericDAO {

	public AssignmentPolicyDTO findById(long assignmentClassId) throws DAOException;

	public void deleteRecordByAssignmentClassId(long assignmentClassId) throws DAOException;

	public void updateVisibility(Long assignmentClassId, boolean visible) throws DAOException;
}
