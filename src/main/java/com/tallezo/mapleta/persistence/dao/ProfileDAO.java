/*
 * Declares profile lookups and writes. Single profiles are found by uid, email address or numeric
 * id. Creation hands back a UserDTO. Lists come from a name prefix with a nullable Boolean enabled
 * filter, or from an example DTO with case and query-mode options.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import java.util.List;

/**
 * DAO of user profiles (table user_profiles).
 */
public interface ProfileDAO extends GenericDAO {

	public UserDTO findProfileByUid(String uid) throws DAOException;

	public UserDTO findProfileByEmailAddress(String email) throws DAOException;

	public UserDTO createProfile(UserDTO user) throws DAOException;

	public void updateProfile(UserDTO user) throws DAOException;

	public List<UserDTO> getUsersStartingWith(String prefix, Boolean enabled) throws DAOException;

	public List<UserDTO> getUsersByExample(UserDTO example, boolean matchCase, DAOManagerConstants.QUERY_MODE mode) throws DAOException;

	public UserDTO findProfileByID(long id) throws DAOException;
}
