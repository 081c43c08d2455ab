/*
 * Declares lookups of question groups: every group holding a given question, or all groups of one
 * assignment, beside the save and delete from GenericDAO.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * DAO of question groups of assignments (table questiongroup).
 */
public interface QuestionGroupDAO extends GenericDAO {

	public List<QuestionGroupDTO> getGroupsByQuestion(QuestionDTO question) throws DAOException;

	public List<QuestionGroupDTO> findByAssignmentId(long assignmentId) throws DAOException;
}
