/*
 * Declares how questions are looked up by id or by their uid within a class, saved, and have
 * revisions updated given an old and a latest question. Every method reports failure as
 * ServiceProviderException; QuestionServiceProvider implements it over QuestionDAO.
 */
package com.tallezo.mapleta.persistence.service.question;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

/**
 * Questions and their revisions (table question).
 */
public interface IQuestionServiceProvider extends IBaseServiceProvider {

	public long getQuestionIdByUidInClass(QuestionDTO question, long classId) throws ServiceProviderException;

	public QuestionDTO getQuestion(long id) throws ServiceProviderException;

	public void saveQuestion(QuestionDTO question) throws ServiceProviderException;

	public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO latest) throws ServiceProviderException;
}
