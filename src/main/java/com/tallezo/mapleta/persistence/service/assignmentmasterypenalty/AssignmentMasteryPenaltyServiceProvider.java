/*
 * Forwards delete, replace and list calls for mastery-penalty rows to an
 * AssignmentMasteryPenaltyDAO; each call is keyed by an assignment-class id. Every DAOException is
 * rethrown inside a ServiceProviderException. The base class supplies save and delete through the
 * same DAO.
 */
package com.tallezo.mapleta.persistence.service.assignmentmasterypenalty;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentMasteryPenaltyDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;
import java.util.List;

/**
 * Service over AssignmentMasteryPenaltyDAO.
 */
public class AssignmentMasteryPenaltyServiceProvider extends BaseServiceProvider implements IAssignmentMasteryPenaltyServiceProvider {

	/**
	 * Assigned by setDAO during the base constructor; an initializer would overwrite that value
	 * once super() returns.
	 */
	AssignmentMasteryPenaltyDAO dao;

	public AssignmentMasteryPenaltyServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Any other DAO type makes construction fail with ClassCastException.
		this.dao = (AssignmentMasteryPenaltyDAO) dao;
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			dao.deleteRecordsByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The list reaches the DAO exactly as passed, including null or an empty list.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPenaltyDTO> records) throws ServiceProviderException {
		try {
			dao.replaceRecords(assignmentClassId, records);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The DAO's list is returned without copying or filtering.
	 */
	public List<AssignmentMasteryPenaltyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException {
		try {
			return dao.findByAssignmentClassId(assignmentClassId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
