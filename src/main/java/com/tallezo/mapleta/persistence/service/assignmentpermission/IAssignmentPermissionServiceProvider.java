/*
 * Declares lookups of per-user assignment permissions, singly by user and assignment or in bulk
 * for many users or many assignments, and a delete by assignment.
 */
package com.tallezo.mapleta.persistence.service.assignmentpermission;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import java.util.Collection;
import java.util.List;

/**
 * What proctors allowed users to do with assignments (table assignment_permission).
 */
public interface IAssignmentPermissionServiceProvider extends IBaseServiceProvider {

	/**
	 * Takes primitive ids, with the user first and the assignment second.
	 */
	public StudentAssignmentPermissionsDTO findByStudentAndAssignment(long userId, long assignmentId) throws ServiceProviderException;

	public void deleteByAssignmentId(long assignmentId) throws ServiceProviderException;

	/**
	 * Takes user forms rather than ids, and takes assignmentId and permissionMode as boxed values
	 * that may be null.
	 */
	public List<StudentAssignmentPermissionsDTO> findProfilesWithAssignmentPermission(Long assignmentId, Integer permissionMode, Collection<UserActionForm> users) throws ServiceProviderException;

	/**
	 * The user id is boxed, and the assignments come as an array of ids.
	 */
	public List<StudentAssignmentPermissionsDTO> findAssignmentsWithPermissionForUser(Long userId, Long[] assignmentIds) throws ServiceProviderException;
}
