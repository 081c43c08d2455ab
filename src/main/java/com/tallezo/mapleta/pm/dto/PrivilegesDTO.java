/*
 * Carries eight boolean flags for viewing, inserting, modifying and deleting users and classes,
 * plus a numeric role id, as a plain serializable value. The role id can be set directly or copied
 * from a RoleDTO.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * The privileges of a user, stored in the user's profile row.
 */
@SuppressWarnings("serial")
public class PrivilegesDTO implements Serializable {

	private boolean viewuser, modifyuser, insertuser, deleteuser, viewclass, insertclass, modifyclass, deleteclass;
	/**
	 * Only the role's id is stored, not the RoleDTO itself; it is 0 until setRoleId or setRoleDTO
	 * supplies one.
	 */
	private short roleId;

	/**
	 * Takes the role id of a non-null role.
	 */
	public void setRoleDTO(RoleDTO roleDTO) {
		// A null role leaves roleId as it was rather than resetting it to 0.
		if (roleDTO != null) {
			roleId = roleDTO.getId();
		}
	}

	public short getRoleId() { return roleId; }
	public void setRoleId(short roleId) { this.roleId = roleId; }
	public boolean isViewuser() { return viewuser; }
	public void setViewuser(boolean viewuser) { this.viewuser = viewuser; }
	public boolean isModifyuser() { return modifyuser; }
	public void setModifyuser(boolean modifyuser) { this.modifyuser = modifyuser; }
	public boolean isInsertuser() { return insertuser; }
	public void setInsertuser(boolean insertuser) { this.insertuser = insertuser; }
	public boolean isDeleteuser() { return deleteuser; }
	public void setDeleteuser(boolean deleteuser) { this.deleteuser = deleteuser; }
	public boolean isViewclass() { return viewclass; }
	public void setViewclass(boolean viewclass) { this.viewclass = viewclass; }
	public boolean isInsertclass() { return insertclass; }
	public void setInsertclass(boolean insertclass) { this.insertclass = insertclass; }
	public boolean isModifyclass() { return modifyclass; }
	public void setModifyclass(boolean modifyclass) { this.modifyclass = modifyclass; }
	public boolean isDeleteclass() { return deleteclass; }
	public void setDeleteclass(boolean deleteclass) { this.deleteclass = deleteclass; }
}
