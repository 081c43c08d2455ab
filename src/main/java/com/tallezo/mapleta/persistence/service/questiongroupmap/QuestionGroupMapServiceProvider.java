/*
 * Maintains question-to-group links by forwarding adds, removals and id lookups to a
 * QuestionGroupMapDAO. Each method wraps a DAOException in a ServiceProviderException and lets
 * other exceptions through. The typed DAO field is filled by setDAO, not by the constructor in
 * this class.
 */
package com.tallezo.mapleta.persistence.service.questiongroupmap;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import java.util.List;

/**
 * Service over QuestionGroupMapDAO.
 */
public class QuestionGroupMapServiceProvider extends BaseServiceProvider implements IQuestionGroupMapServiceProvider {

	/**
	 * Read by every method without a null check, so it must be set before the first call.
	 */
	QuestionGroupMapDAO dao;

	public QuestionGroupMapServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Casting at set time turns a wrongly typed DAO into an immediate ClassCastException.
		this.dao = (QuestionGroupMapDAO) dao;
	}

	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException {
		try {
			dao.addQuestionToGroup(question, group);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void removeQuestionFromGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException {
		try {
			dao.removeQuestionFromGroup(question, group);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<Long> findQuestionIdsByGroupId(long groupId) throws ServiceProviderException {
		try {
			// Returned as the DAO gives it; this method makes no copy.
			return dao.findQuestionIdsByGroupId(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
