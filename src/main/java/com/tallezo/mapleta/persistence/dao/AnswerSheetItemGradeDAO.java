/*
 * Declares, on top of GenericDAO, a lookup of the grade history rows of one answer-sheet item and
 * a delete of those rows for one assignment in one class.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import java.util.List;

/**
 * DAO of grade history of answer-sheet items (table answersheetitemgrade).
 */
public interface AnswerSheetItemGradeDAO extends GenericDAO {

	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long itemId) throws DAOException;

	public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException;
}
