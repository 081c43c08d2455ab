/*
 * Declares user-profile lookups by uid, email address or id, creation and update, and two list
 * queries, by name prefix or by example.
 */
package com.tallezo.mapleta.persistence.service.profiles;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import java.util.List;

/**
 * User profiles (table user_profiles).
 */
public interface IProfileServiceProvider extends IBaseServiceProvider {

	public UserDTO findProfileByUid(String uid) throws ServiceProviderException;

	public UserDTO findProfileByEmailAddress(String email) throws ServiceProviderException;

	/**
	 * Returns a UserDTO, unlike updateProfile, which returns nothing.
	 */
	public UserDTO createProfile(UserDTO user) throws ServiceProviderException;

	public void updateProfile(UserDTO user) throws ServiceProviderException;

	/**
	 * enabled is a boxed Boolean, so a caller may pass null.
	 */
	public List<UserDTO> getUsersStartingWith(String prefix, Boolean enabled) throws ServiceProviderException;

	/**
	 * A UserDTO serves as the example, and matchCase and a QUERY_MODE value are passed with it.
	 */
	public List<UserDTO> getUsersByExample(UserDTO example, boolean matchCase, DAOManagerConstants.QUERY_MODE mode) throws ServiceProviderException;

	public UserDTO findProfileByID(long id) throws ServiceProviderException;
}
