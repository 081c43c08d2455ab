package com.tallezo.mapleta.persistence.service.userrolesinclasses;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.UserSearchFilter;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import java.util.List;

/**
 * Memberships of users in classes with their roles (table user_classes).
 */
public interface IUserRolesInClassesServiceProvider extends IBaseServiceProvider {

	public UserRolesInClassesDTO findInstructor(long classId) throws ServiceProviderException;

	/**
	 * Enrols each user with the role; a member keeps its single row, updated when updateExisting.
	 */
	public void addProfilesToClass(Long[] userIds, long classId, Role role, String externalRole, boolean updateExisting)
			throws ServiceProviderException;

	public void removeProfileFromClass(Long userId, Long classId) throws ServiceProviderException;

	public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws ServiceProviderException;

	/**
	 * Members of the class with the role (UNSET: any) matching the keyword.
	 */
	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Role role, String keyword,
			UserSearchFilter filter) throws ServiceProviderException;

	/**
	 * Members of the class with the role (UNSET: any) matching the fields of the example.
	 */
	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Role role, UserActionForm example,
			UserSearchFilter filter) throws ServiceProviderException;
}
