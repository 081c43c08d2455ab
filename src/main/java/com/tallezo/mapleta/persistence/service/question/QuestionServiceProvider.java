/*
 * Serves question lookups, saves and revision updates by passing each call unchanged to a
 * QuestionDAO and rethrowing any DAOException as a ServiceProviderException with the original as
 * cause. The constructor hands the DAO to BaseServiceProvider, and the typed field that the
 * methods use is set by setDAO.
 */
package com.tallezo.mapleta.persistence.service.question;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

/**
 * Service over QuestionDAO.
 */
public class QuestionServiceProvider extends BaseServiceProvider implements IQuestionServiceProvider {

	/**
	 * Must be set before any service method runs; a null here surfaces as an unwrapped
	 * NullPointerException, since only DAOException is caught.
	 */
	QuestionDAO dao;

	public QuestionServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// A DAO of another type fails here with ClassCastException rather than at the first query.
		this.dao = (QuestionDAO) dao;
	}

	public long getQuestionIdByUidInClass(QuestionDTO question, long classId) throws ServiceProviderException {
		try {
			return dao.getQuestionIdByUidInClass(question, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public QuestionDTO getQuestion(long id) throws ServiceProviderException {
		try {
			return dao.getQuestion(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void saveQuestion(QuestionDTO question) throws ServiceProviderException {
		try {
			dao.saveQuestion(question);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO latest) throws ServiceProviderException {
		try {
			dao.updateRevisions(oldQuestion, latest);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
