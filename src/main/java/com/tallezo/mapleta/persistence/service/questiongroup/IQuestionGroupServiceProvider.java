/*
 * Declares two lookups of question groups, those holding a given question and those of one
 * assignment, each returning a list and reporting failure as ServiceProviderException;
 * QuestionGroupServiceProvider implements them over QuestionGroupDAO.
 */
package com.tallezo.mapleta.persistence.service.questiongroup;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * Question groups of assignments (table questiongroup).
 */
public interface IQuestionGroupServiceProvider extends IBaseServiceProvider {

	public List<QuestionGroupDTO> getGroupsByQuestion(QuestionDTO question) throws ServiceProviderException;

	public List<QuestionGroupDTO> findByAssignmentId(long assignmentId) throws ServiceProviderException;
}
