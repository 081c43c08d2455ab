/*
 * Builds a privilege set from a role name matched case-insensitively. Every role can view and
 * modify users. Administrators can also insert and delete users and delete classes. Administrators
 * and instructors can view, insert and modify classes.
 */
package com.tallezo.mapleta.session.privilege;

import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.session.SessionManager;

/**
 * Default privileges of users added from outside systems.
 */
public class Privilege {
	public static PrivilegesDTO getDefaultPrivilegesForRole(String roleName) {
		Role role = Role.getRole(roleName);
		PrivilegesDTO p = new PrivilegesDTO();
		p.setViewuser(true);
		p.setModifyuser(true);
		if (role == Role.ADMINISTRATOR) {
			p.setInsertuser(true);
			p.setDeleteuser(true);
			p.setDeleteclass(true);
		}
		if (role == Role.ADMINISTRATOR || role == Role.INSTRUCTOR) {
			p.setViewclass(true);
			p.setInsertclass(true);
			p.setModifyclass(true);
		}
		p.setRoleDTO(SessionManager.getRoleDTO(role));
		return p;
	}
}
