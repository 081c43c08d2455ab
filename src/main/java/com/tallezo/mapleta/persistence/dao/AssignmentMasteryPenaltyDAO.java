/*
 * Declares, on top of GenericDAO, reading, replacing and deleting the wrong-answer allowances of
 * one assignment class, each call keyed by its assignment-class id.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;
import java.util.List;

/**
 * DAO of wrong answers allowed per group of mastery assignments (table assignment_mastery_penalty).
 */
public interface AssignmentMasteryPenaltyDAO extends GenericDAO {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException;

	/**
	 * Takes the whole list for one assignment class at once.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPenaltyDTO> records) throws DAOException;

	public List<AssignmentMasteryPenaltyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException;
}
