/*
 * Declares question access: loading by id, saving, finding a question's id from its uid within one
 * class, and linking an older question to its latest revision.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

/**
 * DAO of questions and their revisions (table question).
 */
public interface QuestionDAO extends GenericDAO {

	public long getQuestionIdByUidInClass(QuestionDTO question, long classId) throws DAOException;

	public QuestionDTO getQuestion(long id) throws DAOException;

	public void saveQuestion(QuestionDTO question) throws DAOException;

	public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO latest) throws DAOException;
}
