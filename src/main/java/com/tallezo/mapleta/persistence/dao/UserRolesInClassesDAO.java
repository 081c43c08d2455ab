/*
 * Declares class-membership access keyed by class id and user id. It finds one membership, the
 * instructor, the members of a class, or the classes of a user, optionally filtered by a short
 * role id. It also grants roles and removes one or several users from a class, or one user from
 * classes.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;

import java.util.List;

/**
 * DAO of the memberships of users in classes (table user_classes).
 */
public interface UserRolesInClassesDAO extends GenericDAO {

	public UserRolesInClassesDTO findInstructor(long classId) throws DAOException;

	public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws DAOException;

	public void grantInstructorRole(long userId, long classId) throws DAOException;

	public void grantRole(short roleId, long userId, long classId) throws DAOException;

	public List<UserRolesInClassesDTO> findClassesForUser(long userId) throws DAOException;

	public List<UserRolesInClassesDTO> findUsersInClass(long classId) throws DAOException;

	public List<UserRolesInClassesDTO> findByRoleInClass(long classId, short roleId) throws DAOException;

	public List<UserRolesInClassesDTO> findClassesForUserByRole(long userId, short roleId) throws DAOException;

	public UserRolesInClassesDTO findByID(long classId, long userId) throws DAOException;

	/**
	 * The batch forms take the user ids as a Long array for a single class.
	 */
	public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId) throws DAOException;

	public void removeProfilesFromClass(Long[] userIds, Long classId) throws DAOException;

	public void removeProfileFromClass(Long userId, Long classId) throws DAOException;

	public void removeProfileFromClasses(Long id) throws DAOException;

	/**
	 * The two overloads filter members of one class and role by an example UserDTO or by a keyword
	 * string, each with case and query-mode options.
	 */
	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Short roleId, UserDTO example,
			boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException;

	public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Short roleId, String keyword,
			boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException;
}
