/*
 * Answers question-group lookups by forwarding them to a QuestionGroupDAO, returning its list as
 * is and rethrowing DAOException as ServiceProviderException with the cause kept.
 */
package com.tallezo.mapleta.persistence.service.questiongroup;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * Service over QuestionGroupDAO.
 */
public class QuestionGroupServiceProvider extends BaseServiceProvider implements IQuestionGroupServiceProvider {

	/**
	 * Typed view of the DAO, filled by setDAO; every query reads it, so it must be set first.
	 */
	QuestionGroupDAO dao;

	public QuestionGroupServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// The cast rejects a DAO of another type with ClassCastException at set time.
		this.dao = (QuestionGroupDAO) dao;
	}

	public List<QuestionGroupDTO> getGroupsByQuestion(QuestionDTO question) throws ServiceProviderException {
		try {
			return dao.getGroupsByQuestion(question);
		} catch (DAOException e) {
			// Only DAOException is wrapped; runtime exceptions from the DAO reach the caller
			// unchanged.
			throw new ServiceProviderException(e);
		}
	}

	public List<QuestionGroupDTO> findByAssignmentId(long assignmentId) throws ServiceProviderException {
		try {
			return dao.findByAssignmentId(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
