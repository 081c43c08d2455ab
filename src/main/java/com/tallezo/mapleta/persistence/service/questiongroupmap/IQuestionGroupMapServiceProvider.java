/*
 * Declares the link between questions and question groups: adding a question to a group, removing
 * it again, and listing the ids of the questions in a group. Each method reports failure as
 * ServiceProviderException; QuestionGroupMapServiceProvider implements it over
 * QuestionGroupMapDAO.
 */
package com.tallezo.mapleta.persistence.service.questiongroupmap;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * The questions of question groups (table questiongroupmap).
 */
public interface IQuestionGroupMapServiceProvider extends IBaseServiceProvider {

	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException;

	public void removeQuestionFromGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException;

	public List<Long> findQuestionIdsByGroupId(long groupId) throws ServiceProviderException;
}
