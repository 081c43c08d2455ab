/*
 * Forwards grade-history lookups and bulk deletes to an AnswerSheetItemGradeDAO, turning each
 * DAOException into a ServiceProviderException; save and delete come from the base class.
 */
package com.tallezo.mapleta.persistence.service.answersheetitemgrade;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemGradeDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import java.util.List;

/**
 * Service over AnswerSheetItemGradeDAO.
 */
public class AnswerSheetItemGradeServiceProvider extends BaseServiceProvider implements IAnswerSheetItemGradeServiceProvider {

	/**
	 * Assigned through setDAO while the base constructor runs; it must keep no initializer, since
	 * one would run after super() and overwrite it.
	 */
	AnswerSheetItemGradeDAO dao;

	public AnswerSheetItemGradeServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Passing any other GenericDAO type fails here with a ClassCastException, during
		// construction.
		this.dao = (AnswerSheetItemGradeDAO) dao;
	}

	/**
	 * A DAOException becomes a ServiceProviderException with it as the cause; other exceptions
	 * pass through.
	 */
	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long itemId) throws ServiceProviderException {
		try {
			return dao.findByAnswerSheetItemId(itemId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Returns the DAO's int result unchanged.
	 */
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.deleteByAssignmentInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
