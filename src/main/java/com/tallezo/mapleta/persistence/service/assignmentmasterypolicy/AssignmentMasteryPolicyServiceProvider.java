/*
 * Passes delete, replace and list requests for mastery-policy rows to an
 * AssignmentMasteryPolicyDAO; each request is keyed by an assignment-class id. A DAOException is
 * rethrown as a ServiceProviderException, and save and delete are inherited.
 */
package com.tallezo.mapleta.persistence.service.assignmentmasterypolicy;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentMasteryPolicyDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;
import java.util.List;

/**
 * Service over AssignmentMasteryPolicyDAO.
 */
public class AssignmentMasteryPolicyServiceProvider extends BaseServiceProvider implements IAssignmentMasteryPolicyServiceProvider {

	/**
	 * Stored by setDAO inside the base constructor; keep it without an initializer, or the stored
	 * DAO is lost after super().
	 */
	AssignmentMasteryPolicyDAO dao;

	public AssignmentMasteryPolicyServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Construction fails with ClassCastException unless an AssignmentMasteryPolicyDAO is
		// supplied.
		this.dao = (AssignmentMasteryPolicyDAO) dao;
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			dao.deleteRecordsByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The records list, null or empty included, goes to the DAO untouched.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPolicyDTO> records) throws ServiceProviderException {
		try {
			dao.replaceRecords(assignmentClassId, records);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The DAO's list is returned as it is; only DAOException is wrapped.
	 */
	public List<AssignmentMasteryPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			return dao.findByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
