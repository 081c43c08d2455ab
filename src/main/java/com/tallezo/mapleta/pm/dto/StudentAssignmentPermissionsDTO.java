/*
 * Records one permission for an assignment and links the assignment, the user it applies to and
 * the authorizing user, each of which may be a key-only stub. The reference getters resolve stubs
 * through BaseDTO.getObject and cache the result, while the id getters read keys without loading.
 * It does not override setObjectKey, so setObjectId cannot turn this DTO itself into a stub.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * What a proctor allowed a user to do with an assignment (table assignment_permission).
 */
@SuppressWarnings("serial")
public class StudentAssignmentPermissionsDTO extends BaseDTO {

	private long id;
	private int actionAllowed;
	private AssignmentDTO assignmentDTO;
	private UserDTO userDTO;
	private UserDTO authorizingUserDTO;
	private Date permissionDate;

	public StudentAssignmentPermissionsDTO() {
	}

	public AssignmentDTO getAssignmentDTO() {
		// The loaded object replaces the stub in the field, so after a successful load each
		// reference is not loaded again.
		assignmentDTO = (AssignmentDTO) BaseDTO.getObject(assignmentDTO);
		return assignmentDTO;
	}

	public UserDTO getUserDTO() {
		userDTO = (UserDTO) BaseDTO.getObject(userDTO);
		return userDTO;
	}

	public UserDTO getAuthorizingUserDTO() {
		authorizingUserDTO = (UserDTO) BaseDTO.getObject(authorizingUserDTO);
		return authorizingUserDTO;
	}

	/** Keys of the references without loading them (for the DAO). */
	public long getAssignmentId() { return assignmentDTO == null ? 0 : assignmentDTO.getId(); }
	public long getUserId() { return userDTO == null ? 0 : userDTO.getId(); }
	/**
	 * Boxed so that a missing authorizer maps to null rather than 0, unlike the user and
	 * assignment keys.
	 */
	public Long getAuthorizingUserId() { return authorizingUserDTO == null ? null : Long.valueOf(authorizingUserDTO.getId()); }

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getActionAllowed() { return actionAllowed; }
	public void setActionAllowed(int actionAllowed) { this.actionAllowed = actionAllowed; }
	public void setAssignmentDTO(AssignmentDTO assignmentDTO) { this.assignmentDTO = assignmentDTO; }
	public void setUserDTO(UserDTO userDTO) { this.userDTO = userDTO; }
	public void setAuthorizingUserDTO(UserDTO authorizingUserDTO) { this.authorizingUserDTO = authorizingUserDTO; }
	public Date getPermissionDate() { return permissionDate; }
	public void setPermissionDate(Date permissionDate) { this.permissionDate = permissionDate; }
}
