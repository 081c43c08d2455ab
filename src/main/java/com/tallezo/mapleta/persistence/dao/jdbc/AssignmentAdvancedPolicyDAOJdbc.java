/*
 * Maps assignment_advanced_policy rows to and from AssignmentAdvancedPolicyDTO through the
 * GenericJdbcDAO hooks. Each row is identified by assignment class, and_id and or_id. No update
 * query is registered and assignUpdateFields throws. A change to an assignment class's rows
 * therefore goes through replaceRecords, which deletes them all and then saves the new list. Reads
 * are ordered by and_id, then or_id.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentAdvancedPolicyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of assignment_advanced_policy rows (prerequisite terms) to AssignmentAdvancedPolicyDTO. The rows have no key: they are only inserted and deleted.
 */
public class AssignmentAdvancedPolicyDAOJdbc extends GenericJdbcDAO implements AssignmentAdvancedPolicyDAO {

	private static final String SELECT_QUERY = "SELECT assignment_class_id, and_id, or_id, has, keyword, assignment_id FROM assignment_advanced_policy ";
	private static final String INSERT_QUERY = "INSERT INTO assignment_advanced_policy(assignment_class_id, and_id, or_id, has, keyword, assignment_id) VALUES (?, ?, ?, ?, ?, ?)";
	private static final String DELETE_QUERY = "DELETE FROM assignment_advanced_policy WHERE assignment_class_id=? AND and_id=? AND or_id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	/**
	 * Every DTO reports as not stored, since the table has no generated key to test.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return Boolean.FALSE;
	}

	/**
	 * Binds the three-column composite key in the order of DELETE_QUERY's placeholders.
	 */
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		AssignmentAdvancedPolicyDTO dto = (AssignmentAdvancedPolicyDTO) checkEntity(entity, AssignmentAdvancedPolicyDTO.class);
		try {
			return setParams(stmt, index, new Object[] { dto.getAssignmentClassId(), dto.getAndId(), dto.getOrId() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentAdvancedPolicyDTO dto = (AssignmentAdvancedPolicyDTO) checkEntity(entity, AssignmentAdvancedPolicyDTO.class);
		try {
			// These six values must stay in step with INSERT_QUERY's column order.
			return setParams(stmt, 1, new Object[] { dto.getAssignmentClassId(), dto.getAndId(), dto.getOrId(), dto.has(), dto.getKeyword(), dto.getAssignmentId() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("assignment_advanced_policy rows are not updated");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		try {
			// Constructor arguments follow SELECT_QUERY's positions: and_id, or_id and keyword are
			// read as int, and has is read as boolean.
			return new AssignmentAdvancedPolicyDTO(rset.getLong(1), rset.getInt(2), rset.getInt(3), rset.getBoolean(4), rset.getInt(5), rset.getLong(6));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException {
		delete("DELETE FROM assignment_advanced_policy WHERE assignment_class_id=?", new Object[] { assignmentClassId });
	}

	/**
	 * Narrower than deleteRecordsByAssignmentClassId: only rows of that one assignment inside the
	 * assignment class are removed.
	 */
	public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws DAOException {
		delete("DELETE FROM assignment_advanced_policy WHERE assignment_class_id=? AND assignment_id=?",
				new Object[] { assignmentClassId, assignmentId });
	}

	public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws DAOException {
		// Deleting first makes the saved list the full set for the assignment class, so no old row
		// is left beside the new ones; with an empty list the delete still runs.
		deleteRecordsByAssignmentClassId(assignmentClassId);
		save(records);
	}

	public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException {
		return findListWhere(" WHERE assignment_class_id=? ORDER BY and_id, or_id ", new Object[] { assignmentClassId });
	}
}
