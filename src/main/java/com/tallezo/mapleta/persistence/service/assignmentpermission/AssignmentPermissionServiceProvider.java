/*
 * Delegates permission lookups and deletes to an AssignmentPermissionDAO, wrapping each
 * DAOException in a ServiceProviderException. Only findProfilesWithAssignmentPermission does work
 * of its own: it turns a collection of user forms into an array of user ids before querying.
 */
package com.tallezo.mapleta.persistence.service.assignmentpermission;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentPermissionDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import java.util.Collection;
import java.util.List;

/**
 * Service over AssignmentPermissionDAO.
 */
public class AssignmentPermissionServiceProvider extends BaseServiceProvider implements IAssignmentPermissionServiceProvider {

	/**
	 * Set by setDAO from the base constructor; it must stay without an initializer.
	 */
	AssignmentPermissionDAO dao;

	public AssignmentPermissionServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Fails with ClassCastException unless an AssignmentPermissionDAO is supplied.
		this.dao = (AssignmentPermissionDAO) dao;
	}

	public StudentAssignmentPermissionsDTO findByStudentAndAssignment(long userId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.findByStudentAndAssignment(userId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Only the assignment id is passed, with no user id.
	 */
	public void deleteByAssignmentId(long assignmentId) throws ServiceProviderException {
		try {
			dao.deleteByAssignmentId(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<StudentAssignmentPermissionsDTO> findProfilesWithAssignmentPermission(Long assignmentId, Integer permissionMode, Collection<UserActionForm> users) throws ServiceProviderException {
		try {
			// The array is sized from the collection, so a null collection throws
			// NullPointerException before any query, and an empty one gives an empty array.
			Long[] userIds = new Long[users.size()];
			int i = 0;
			// Ids are stored in the collection's iteration order; for users with ids 7 and 9 the
			// array becomes {7, 9}.
			for (UserActionForm user : users) {
				userIds[i++] = Long.valueOf(user.getId());
			}
			// assignmentId and permissionMode are boxed and pass through, so nulls reach the DAO
			// unchanged; any exception other than DAOException, including one from reading the
			// ids, escapes unwrapped.
			return dao.findProfilesWithAssignmentPermission(assignmentId, permissionMode, userIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<StudentAssignmentPermissionsDTO> findAssignmentsWithPermissionForUser(Long userId, Long[] assignmentIds) throws ServiceProviderException {
		try {
			// Here the caller already supplies the id array, which is handed over as it is.
			return dao.findAssignmentsWithPermissionForUser(userId, assignmentIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
