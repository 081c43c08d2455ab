/*
 * Keeps class memberships through a UserRolesInClassesDAO. Lookups and removal are forwarded,
 * addProfilesToClass creates or updates each user's row, and both searches turn a Role into its
 * stored short id and take case and match mode from a UserSearchFilter. Only the example search
 * wraps every exception, not just DAOException.
 */
package com.tallezo.mapleta.persistence.service.userrolesinclasses;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.UserRolesInClassesDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.UserSearchFilter;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Service over UserRolesInClassesDAO.
 */
public class UserRolesInClassesServiceProvider extends BaseServiceProvider implements IUserRolesInClassesServiceProvider {

	UserRolesInClassesDAO dao;

	public UserRolesInClassesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (UserRolesInClassesDAO) dao;
	}

	public UserRolesInClassesDTO findInstructor(long classId) throws ServiceProviderException {
		try {
			return dao.findInstructor(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void addProfilesToClass(Long[] userIds, long classId, Role role, String externalRole, boolean updateExisting)
			throws ServiceProviderException {
		try {
			// userIds must not be null; role must not be null either once any user is saved, since
			// its ordinal is read then.
			for (Long userId : userIds) {
				if (userId == null) {
					continue;
				}
				// Each user is looked up and saved on its own, so a DAOException ends the loop and
				// users saved before it are not undone here.
				UserRolesInClassesDTO dto = dao.findUserInClass(classId, userId.longValue());
				if (dto == null) {
					dto = new UserRolesInClassesDTO();
					dto.setClassId(classId);
					dto.setUserId(userId.longValue());
				} else if (!updateExisting) {
					continue;
				}
				// Written on new and kept rows alike, using the same short value that roleId
				// produces for searches.
				dto.setRoleId((short) role.getRoleOrdinal());
				dto.setExternalRole(externalRole);
				dao.save(dto);
			}
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void removeProfileFromClass(Long userId, Long classId) throws ServiceProviderException {
		try {
			dao.removeProfileFromClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws ServiceProviderException {
		try {
			return dao.findUserInClass(classId, userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Role role, String keyword,
			UserSearchFilter filter) throws ServiceProviderException {
		try {
			// A null filter throws NullPointerException, which this catch does not wrap.
			return dao.findProfilesInClassAndRole(classId, roleId(role), keyword, filter.isMatchCase(), filter.getMatchMode());
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Role role, UserActionForm example,
			UserSearchFilter filter) throws ServiceProviderException {
		try {
			UserDTO user = new UserDTO();
			if (example != null) {
				// BeanUtils copies each form property onto the UserDTO property of the same name;
				// a null example leaves the fresh UserDTO as its constructor made it.
				BeanUtils.copyProperties(user, example);
			}
			return dao.findProfilesInClassAndRole(classId, roleId(role), user, filter.isMatchCase(), filter.getMatchMode());
		} catch (Exception e) {
			// Catching Exception covers the checked reflection exceptions of copyProperties and a
			// null filter alike.
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The stored id of the role; null (any role) for UNSET.
	 */
	private Short roleId(Role role) {
		// Example: UNSET gives null, while a role whose ordinal is 2 gives Short 2, the value
		// addProfilesToClass stores.
		return (role == null || role == Role.UNSET) ? null : Short.valueOf((short) role.getRoleOrdinal());
	}
}
