package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * Membership of a user in a class with a role (table user_classes).
 */
@SuppressWarnings("serial")
public class UserRolesInClassesDTO extends BaseDTO {

	private long id;
	private long classId;
	private short roleId;
	private long userId;
	private String externalRole;
	private UserDTO userDTO;
	private RoleDTO roleDTO;

	public UserRolesInClassesDTO() {
	}

	/**
	 * The member's profile, loaded once; null when it cannot be read.
	 */
	public UserDTO getUserDTO() {
		if (userDTO == null || userDTO.getId() != userId) {
			try {
				userDTO = ServiceFactory.profileService().findProfileByID(userId);
			} catch (Exception e) {
				return null;
			}
		}
		return userDTO;
	}

	/**
	 * The member's role row, loaded once; null when it cannot be read.
	 */
	public RoleDTO getRoleDTO() {
		if (roleDTO == null || roleDTO.getId() != roleId) {
			try {
				roleDTO = ServiceFactory.roleService().findByID(roleId);
			} catch (Exception e) {
				return null;
			}
		}
		return roleDTO;
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getClassId() { return classId; }
	public void setClassId(long classId) { this.classId = classId; }
	public short getRoleId() { return roleId; }
	public void setRoleId(short roleId) { this.roleId = roleId; }
	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public String getExternalRole() { return externalRole; }
	public void setExternalRole(String externalRole) { this.externalRole = externalRole; }
}
