/*
 * Removes or tests an assignment's snapshot-group links in a class. It forwards each call to a
 * SnapshotGroupAssignmentMapDAO set through setDAO and rethrows a DAOException as a
 * ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.snapshotgroupassignmentmap;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.SnapshotGroupAssignmentMapDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Service over SnapshotGroupAssignmentMapDAO.
 */
public class SnapshotGroupAssignmentMapServiceProvider extends BaseServiceProvider implements ISnapshotGroupAssignmentMapServiceProvider {

	/**
	 * Read without a null check by both methods, so setDAO must have run first.
	 */
	SnapshotGroupAssignmentMapDAO dao;

	public SnapshotGroupAssignmentMapServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// A DAO of another type fails here with ClassCastException.
		this.dao = (SnapshotGroupAssignmentMapDAO) dao;
	}

	public void removeAssignmentFromSnapshotGroupsInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			// Arguments keep the class-first order; both ids are long, so a swap would still
			// compile unnoticed.
			dao.removeAssignmentFromSnapshotGroupsInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public boolean isAssignmentInSnapshotGroupsInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.isAssignmentInSnapshotGroupsInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
