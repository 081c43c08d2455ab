/*
 * Looks roles up by name or by short id through a RoleDAO set by setDAO, rethrowing any
 * DAOException as a ServiceProviderException with the cause kept.
 */
package com.tallezo.mapleta.persistence.service.role;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.RoleDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * Service over RoleDAO.
 */
public class RoleServiceProvider extends BaseServiceProvider implements IRoleServiceProvider {

	/**
	 * Must be set through setDAO before a lookup; both methods read it directly.
	 */
	RoleDAO dao;

	public RoleServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// The cast fails at once with ClassCastException if the DAO is not a RoleDAO.
		this.dao = (RoleDAO) dao;
	}

	public RoleDTO findByName(String name) throws ServiceProviderException {
		try {
			return dao.findByName(name);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public RoleDTO findByID(short id) throws ServiceProviderException {
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
