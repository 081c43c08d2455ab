/*
 * Delegates placement operations for assignments in classes to an AssignmentClassDAO. These are
 * lookups by id, by class, or by class and assignment together, plus updates of order and parent
 * ids. Each DAOException is rethrown inside a ServiceProviderException, and nothing else is added
 * around the calls.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import java.util.List;

/**
 * Service over AssignmentClassDAO.
 */
public class AssignmentClassServiceProvider extends BaseServiceProvider implements IAssignmentClassServiceProvider {

	/**
	 * Set through setDAO while the base constructor runs; give it no initializer, or it would be
	 * cleared after super().
	 */
	AssignmentClassDAO dao;

	public AssignmentClassServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Fails with ClassCastException unless an AssignmentClassDAO is supplied.
		this.dao = (AssignmentClassDAO) dao;
	}

	/**
	 * Only the row id is passed, so the DAO alone decides the new parent value.
	 */
	public void resetParentId(long id) throws ServiceProviderException {
		try {
			dao.resetParentId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The class id comes first, then the assignment id, in the same order as the DAO call.
	 */
	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.findByClassAndAssignmentId(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Both values are primitive longs, so neither can be null here.
	 */
	public void updateOrderId(long id, long orderId) throws ServiceProviderException {
		try {
			dao.updateOrderId(id, orderId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Unlike updateOrderId, parentId is a boxed Long, so a null is handed to the DAO unchanged.
	 */
	public void updateParentId(long id, Long parentId) throws ServiceProviderException {
		try {
			dao.updateParentId(id, parentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Returns the DAO's list as it is.
	 */
	public List<AssignmentClassDTO> findByClassId(long classId) throws ServiceProviderException {
		try {
			return dao.findByClassId(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public AssignmentClassDTO findByID(long id) throws ServiceProviderException {
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
