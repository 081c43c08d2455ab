/*
 * Delegates each operation on advanced-policy rows to an AssignmentAdvancedPolicyDAO and wraps
 * every DAOException in a ServiceProviderException, without checking or changing arguments or
 * results. Rows are keyed by an assignment-class id, and there are two delete widths: every row
 * for that id, or only the rows that also match one assignment id.
 */
package com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentAdvancedPolicyDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import java.util.List;

/**
 * Service over AssignmentAdvancedPolicyDAO.
 */
public class AssignmentAdvancedPolicyServiceProvider extends BaseServiceProvider implements IAssignmentAdvancedPolicyServiceProvider {

	/**
	 * Set by setDAO from the base constructor; a field initializer here would reset it after
	 * super() returns.
	 */
	AssignmentAdvancedPolicyDAO dao;

	public AssignmentAdvancedPolicyServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// A DAO of another type fails this cast and so stops construction.
		this.dao = (AssignmentAdvancedPolicyDAO) dao;
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			dao.deleteRecordsByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Narrower than deleteRecordsByAssignmentClassId, since both ids are handed to the DAO.
	 */
	public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws ServiceProviderException {
		try {
			dao.deleteRecordsByAssignmentIdInAssignmentClass(assignmentClassId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The list goes to the DAO as given; this method neither copies it nor checks it for null or
	 * emptiness.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws ServiceProviderException {
		try {
			dao.replaceRecords(assignmentClassId, records);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Each DAOException becomes a ServiceProviderException; other exceptions pass through
	 * unwrapped.
	 */
	public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			return dao.findByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
