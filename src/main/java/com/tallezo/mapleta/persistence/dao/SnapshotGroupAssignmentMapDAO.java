package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

/**
 * DAO of assignments of the snapshot groups of classes (tables snapshotgroup, snapshotgroupassignmentmap).
 */
public interface SnapshotGroupAssignmentMapDAO extends GenericDAO {

	public void removeAssignmentFromSnapshotGroupsInClass(long classId, long assignmentId) throws DAOException;

	public boolean isAssignmentInSnapshotGroupsInClass(long classId, long assignmentId) throws DAOException;
}
