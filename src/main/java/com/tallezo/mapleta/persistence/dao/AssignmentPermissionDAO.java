/*
 * Declares, on top of GenericDAO, lookups of permission records for one user and assignment, for
 * many users of one assignment, or for many assignments of one user, plus a delete by assignment.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import java.util.List;

/**
 * DAO of what proctors allowed users to do with assignments (table assignment_permission).
 */
public interface AssignmentPermissionDAO extends GenericDAO {

	public StudentAssignmentPermissionsDTO findByStudentAndAssignment(long userId, long assignmentId) throws DAOException;

	public void deleteByAssignmentId(long assignmentId) throws DAOException;

	/**
	 * The user ids come as an array, so one call covers many users.
	 */
	public List<StudentAssignmentPermissionsDTO> findProfilesWithAssignmentPermission(Long assignmentId, Integer permissionMode, Long[] userIds) throws DAOException;

	public List<StudentAssignmentPermissionsDTO> findAssignmentsWithPermissionForUser(Long userId, Long[] assignmentIds) throws DAOException;
}
