/*
 * Adds a lookup by id to the base save and delete, delegating to an AssignmentDAO and wrapping
 * each DAOException in a ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

/**
 * Service over AssignmentDAO.
 */
public class AssignmentServiceProvider extends BaseServiceProvider implements IAssignmentServiceProvider {

	/**
	 * Filled by setDAO during the base constructor, so it must not get a field initializer.
	 */
	AssignmentDAO dao;

	public AssignmentServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Any DAO other than an AssignmentDAO makes construction fail with ClassCastException.
		this.dao = (AssignmentDAO) dao;
	}

	public AssignmentDTO findByID(long id) throws ServiceProviderException {
		try {
			// Whatever the DAO returns for an unknown id is handed back unchanged.
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
