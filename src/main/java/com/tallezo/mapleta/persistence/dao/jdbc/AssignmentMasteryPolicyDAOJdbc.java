/*
 * Maps assignment_mastery_policy rows to and from AssignmentMasteryPolicyDTO through the
 * GenericJdbcDAO hooks. Each row pairs a complete group with a before group within one assignment
 * class. Every column is part of the key and no id is generated, so rows are only inserted or
 * deleted. replaceRecords swaps the whole set of an assignment class.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentMasteryPolicyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of assignment_mastery_policy rows (mastery rules) to AssignmentMasteryPolicyDTO. The rows have no key: they are only inserted and deleted.
 */
public class AssignmentMasteryPolicyDAOJdbc extends GenericJdbcDAO implements AssignmentMasteryPolicyDAO {

	private static final String SELECT_QUERY = "SELECT assignment_class_id, complete_group_id, before_group_id FROM assignment_mastery_policy ";
	private static final String INSERT_QUERY = "INSERT INTO assignment_mastery_policy(assignment_class_id, complete_group_id, before_group_id) VALUES (?, ?, ?)";
	private static final String DELETE_QUERY = "DELETE FROM assignment_mastery_policy WHERE assignment_class_id=? AND complete_group_id=? AND before_group_id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	/**
	 * FALSE for every DTO, as the table has no generated id to check.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return Boolean.FALSE;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		AssignmentMasteryPolicyDTO dto = (AssignmentMasteryPolicyDTO) checkEntity(entity, AssignmentMasteryPolicyDTO.class);
		try {
			// Binds all three columns, which together form the key used by DELETE_QUERY.
			return setParams(stmt, index, new Object[] { dto.getAssignmentClassId(), dto.getCompleteGroupId(), dto.getBeforeGroupId() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		// The insert columns are the key columns in the same order, so binding the key from index
		// 1 fills all three INSERT placeholders.
		return assignKeyFields(stmt, entity, 1);
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("assignment_mastery_policy rows are not updated");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		try {
			// Three longs in SELECT_QUERY's order: assignment class, complete group, before group.
			return new AssignmentMasteryPolicyDTO(rset.getLong(1), rset.getLong(2), rset.getLong(3));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException {
		delete("DELETE FROM assignment_mastery_policy WHERE assignment_class_id=?", new Object[] { assignmentClassId });
	}

	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPolicyDTO> records) throws DAOException {
		// The delete comes before the save so old pairs don't linger beside the new list; with an
		// empty list the old rows are still deleted.
		deleteRecordsByAssignmentClassId(assignmentClassId);
		save(records);
	}

	public List<AssignmentMasteryPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException {
		return findListWhere(" WHERE assignment_class_id=? ORDER BY complete_group_id, before_group_id ", new Object[] { assignmentClassId });
	}
}
