package com.tallezo.mapleta.useradmin.struts.action;

import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.Collections;
import java.util.List;

/**
 * The users found by a search, as shown by the user manager page.
 */
public class UserManagerPageModel
{
	private final List<UserDTO> users;

	public UserManagerPageModel(List<UserDTO> users)
	{
		this.users = users == null ? Collections.<UserDTO>emptyList() : users;
	}

	public List<UserDTO> getUsers()
	{
		return users;
	}
}
