/*
 * Holds the save and delete that subclasses share; each forwards to the DAO returned by dao() and
 * wraps DAOException in ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A service over one DAO.
 */
public abstract class BaseServiceProvider implements IBaseServiceProvider {

	/**
	 * getClass() names the log after the concrete subclass.
	 */
	protected Log logger = LogFactory.getLog(getClass());

	public BaseServiceProvider(GenericDAO dao) {
		// This runs before the subclass's own field initializers, so a subclass must store the DAO
		// in a field with no initializer, or the value is lost.
		setDAO(dao);
	}

	protected abstract GenericDAO dao();

	protected abstract void setDAO(GenericDAO dao);

	public void save(Object dto) throws ServiceProviderException {
		try {
			// Goes through dao() rather than a field, so it uses whatever the subclass stored in
			// setDAO.
			dao().save(dto);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void delete(Object dto) throws ServiceProviderException {
		try {
			dao().delete(dto);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
