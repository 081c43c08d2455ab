/*
 * Maps assignment_mastery_penalty rows to and from AssignmentMasteryPenaltyDTO through the
 * GenericJdbcDAO hooks. Each row stores how many wrong answers are allowed for one assignment
 * class and group. Rows are keyed by assignment class and group id with no generated id, and they
 * are never updated: assignUpdateFields throws. replaceRecords deletes a class's rows before
 * saving a new list.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentMasteryPenaltyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of assignment_mastery_penalty rows (mastery penalties) to AssignmentMasteryPenaltyDTO. The rows have no key: they are only inserted and deleted.
 */
public class AssignmentMasteryPenaltyDAOJdbc extends GenericJdbcDAO implements AssignmentMasteryPenaltyDAO {

	private static final String SELECT_QUERY = "SELECT assignment_class_id, group_id, wrong_answers_allowed FROM assignment_mastery_penalty ";
	private static final String INSERT_QUERY = "INSERT INTO assignment_mastery_penalty(assignment_class_id, group_id, wrong_answers_allowed) VALUES (?, ?, ?)";
	private static final String DELETE_QUERY = "DELETE FROM assignment_mastery_penalty WHERE assignment_class_id=? AND group_id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	/**
	 * There is nothing to copy back, as INSERT_QUERY returns no key.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	/**
	 * Always FALSE: without a generated key there is no id to test.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return Boolean.FALSE;
	}

	/**
	 * Binds assignment_class_id and group_id, the two placeholders of DELETE_QUERY.
	 */
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		AssignmentMasteryPenaltyDTO dto = (AssignmentMasteryPenaltyDTO) checkEntity(entity, AssignmentMasteryPenaltyDTO.class);
		try {
			return setParams(stmt, index, new Object[] { dto.getAssignmentClassId(), dto.getGroupId() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentMasteryPenaltyDTO dto = (AssignmentMasteryPenaltyDTO) checkEntity(entity, AssignmentMasteryPenaltyDTO.class);
		try {
			// wrong_answers_allowed goes third, after the two key columns, matching INSERT_QUERY.
			return setParams(stmt, 1, new Object[] { dto.getAssignmentClassId(), dto.getGroupId(), dto.getWrongAnswersAllowed() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("assignment_mastery_penalty rows are not updated");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		try {
			// Positions follow SELECT_QUERY; the allowed count is read as int and both ids as
			// long.
			return new AssignmentMasteryPenaltyDTO(rset.getLong(1), rset.getLong(2), rset.getInt(3));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException {
		delete("DELETE FROM assignment_mastery_penalty WHERE assignment_class_id=?", new Object[] { assignmentClassId });
	}

	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPenaltyDTO> records) throws DAOException {
		// Deleting first makes the list the whole set for that assignment class; with an empty
		// list the old rows are still deleted.
		deleteRecordsByAssignmentClassId(assignmentClassId);
		save(records);
	}

	public List<AssignmentMasteryPenaltyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException {
		return findListWhere(" WHERE assignment_class_id=? ORDER BY group_id ", new Object[] { assignmentClassId });
	}
}
