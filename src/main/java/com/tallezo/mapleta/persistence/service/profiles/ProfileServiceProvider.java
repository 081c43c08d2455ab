/*
 * Delegates profile lookups, creation, update and list queries to a ProfileDAO, rethrowing each
 * DAOException inside a ServiceProviderException. No argument is checked or changed on the way, so
 * nulls and empty strings reach the DAO as given, and results come back unchanged.
 */
package com.tallezo.mapleta.persistence.service.profiles;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.ProfileDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import java.util.List;

/**
 * Service over ProfileDAO.
 */
public class ProfileServiceProvider extends BaseServiceProvider implements IProfileServiceProvider {

	/**
	 * Stored by setDAO while the base constructor runs; an initializer on this field would erase
	 * it after super() returns.
	 */
	ProfileDAO dao;

	public ProfileServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Construction fails with ClassCastException unless a ProfileDAO is supplied.
		this.dao = (ProfileDAO) dao;
	}

	public UserDTO findProfileByUid(String uid) throws ServiceProviderException {
		try {
			// Whatever the DAO returns for an unknown uid is passed back unchanged.
			return dao.findProfileByUid(uid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public UserDTO findProfileByEmailAddress(String email) throws ServiceProviderException {
		try {
			return dao.findProfileByEmailAddress(email);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public UserDTO createProfile(UserDTO user) throws ServiceProviderException {
		try {
			// The result is the DAO's return value rather than the user passed in.
			return dao.createProfile(user);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void updateProfile(UserDTO user) throws ServiceProviderException {
		try {
			dao.updateProfile(user);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The boxed enabled flag, null included, is passed through unchanged.
	 */
	public List<UserDTO> getUsersStartingWith(String prefix, Boolean enabled) throws ServiceProviderException {
		try {
			return dao.getUsersStartingWith(prefix, enabled);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<UserDTO> getUsersByExample(UserDTO example, boolean matchCase, DAOManagerConstants.QUERY_MODE mode) throws ServiceProviderException {
		try {
			// example, matchCase and mode all go to the DAO as given.
			return dao.getUsersByExample(example, matchCase, mode);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public UserDTO findProfileByID(long id) throws ServiceProviderException {
		try {
			// Each DAOException is wrapped; any other exception escapes unchanged.
			return dao.findProfileByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
