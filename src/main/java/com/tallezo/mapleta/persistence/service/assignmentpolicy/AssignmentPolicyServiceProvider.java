/*
 * Delegates deletes, lookups and visibility updates for assignment policies to an
 * AssignmentPolicyDAO, rethrowing each DAOException as a ServiceProviderException. Every operation
 * is keyed by an assignment-class id.
 */
package com.tallezo.mapleta.persistence.service.assignmentpolicy;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentPolicyDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;

/**
 * Service over AssignmentPolicyDAO.
 */
public class AssignmentPolicyServiceProvider extends BaseServiceProvider implements IAssignmentPolicyServiceProvider {

	/**
	 * Filled by setDAO during super(), so it must keep no initializer.
	 */
	AssignmentPolicyDAO dao;

	public AssignmentPolicyServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Fails with ClassCastException unless an AssignmentPolicyDAO is supplied.
		this.dao = (AssignmentPolicyDAO) dao;
	}

	public void deleteRecordByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			dao.deleteRecordByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public AssignmentPolicyDTO findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			// The DAO's findById is called with the assignment-class id, so that id serves as the
			// policy's key.
			return dao.findById(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void updateVisibility(long assignmentClassId, boolean visible) throws ServiceProviderException {
		try {
			// The primitive id is boxed to a Long for the DAO call.
			dao.updateVisibility(Long.valueOf(assignmentClassId), visible);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
