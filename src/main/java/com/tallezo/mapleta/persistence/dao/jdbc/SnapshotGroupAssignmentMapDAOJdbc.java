/*
 * Removes an assignment's links to the snapshot groups of one class, and checks whether any such
 * links exist. Both methods use the shared IN_CLASS filter. The generic save, delete and
 * row-mapping hooks all raise DAOException, so only these two class-scoped methods do any work.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.SnapshotGroupAssignmentMapDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The assignments of the snapshot groups of classes (snapshotgroupassignmentmap rows); nothing is saved here.
 */
public class SnapshotGroupAssignmentMapDAOJdbc extends GenericJdbcDAO implements SnapshotGroupAssignmentMapDAO {

	/**
	 * assignmentid is bound first and classid second, so callers pass {assignmentId, classId} even
	 * though both public methods take classId first. The subquery keeps only rows whose group has
	 * the given classid.
	 */
	private static final String IN_CLASS = " WHERE assignmentid=? AND snapshotgroupid IN (SELECT id FROM snapshotgroup WHERE classid=?)";

	protected void setQueries() {
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		throw new DAOException("snapshot group rows are not saved here");
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		throw new DAOException("snapshot group rows are not deleted one by one");
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("snapshot group rows are not saved here");
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("snapshot group rows are not saved here");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		throw new DAOException("snapshot group rows are not read");
	}

	/**
	 * The count of deleted rows from delete is dropped, and zero matching rows is not an error.
	 */
	public void removeAssignmentFromSnapshotGroupsInClass(long classId, long assignmentId) throws DAOException {
		delete("DELETE FROM snapshotgroupassignmentmap" + IN_CLASS, new Object[] { assignmentId, classId });
	}

	/**
	 * Runs SELECT COUNT(*) with the same filter and answers true for any count above zero.
	 */
	public boolean isAssignmentInSnapshotGroupsInClass(long classId, long assignmentId) throws DAOException {
		return getCount("snapshotgroupassignmentmap", IN_CLASS, new Object[] { assignmentId, classId }) > 0;
	}
}
