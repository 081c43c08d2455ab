/*
 * Declares the links between questions and groups: adding or removing one question in one group,
 * and listing the ids of a group's questions as Long values rather than DTOs.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * DAO of the questions of question groups (table questiongroupmap).
 */
public interface QuestionGroupMapDAO extends GenericDAO {

	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws DAOException;

	public void removeQuestionFromGroup(QuestionDTO question, QuestionGroupDTO group) throws DAOException;

	public List<Long> findQuestionIdsByGroupId(long groupId) throws DAOException;
}
