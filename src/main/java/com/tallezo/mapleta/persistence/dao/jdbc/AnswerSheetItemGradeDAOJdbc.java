/*
 * Maps grade rows of answer sheet items to and from AnswerSheetItemGradeDTO by filling the hooks
 * of GenericJdbcDAO. setQueries registers the SQL, the assign methods bind DTO fields to
 * placeholders by position, and getObjectFromResultSet rebuilds a DTO from a row. Extra queries
 * list one item's grades and delete the grades from attempts at one assignment in one class.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemGradeDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of answersheetitemgrade rows to AnswerSheetItemGradeDTO.
 */
public class AnswerSheetItemGradeDAOJdbc extends GenericJdbcDAO implements AnswerSheetItemGradeDAO {

	private static final String SELECT_QUERY = "SELECT id, answersheetitemid, grade, message, graderid, gradedate FROM answersheetitemgrade ";
	/**
	 * The trailing SELECT currval returns the id the sequence just gave this session's insert, so
	 * the new key comes back from the same call.
	 */
	private static final String INSERT_QUERY = "INSERT INTO answersheetitemgrade(answersheetitemid, grade, message, graderid, gradedate) VALUES (?, ?, ?, ?, ?);SELECT currval('answersheetitemgrade_id_seq')";
	private static final String UPDATE_QUERY = "UPDATE answersheetitemgrade SET answersheetitemid=?, grade=?, message=?, graderid=?, gradedate=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM answersheetitemgrade WHERE id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((AnswerSheetItemGradeDTO) checkEntity(entity, AnswerSheetItemGradeDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * True only for an id above zero, so a fresh DTO with id 0 counts as not stored.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((AnswerSheetItemGradeDTO) checkEntity(entity, AnswerSheetItemGradeDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) checkEntity(entity, AnswerSheetItemGradeDTO.class);
		try {
			return setParam(stmt, index, dto.getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) checkEntity(entity, AnswerSheetItemGradeDTO.class);
		try {
			// A grader id of zero or below is bound as NULL rather than 0, so graderid stays empty
			// when no grader is set.
			return setParams(stmt, 1, new Object[] { dto.getAnswerSheetItemId(), dto.getGrade(), dto.getMessage(),
					dto.getUserId() > 0 ? Long.valueOf(dto.getUserId()) : null, dto.getDate() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) entity;
		try {
			// assignInsertFields fills placeholders 1 to 5, and its return serves as the index of
			// WHERE id=?, the sixth placeholder.
			return setParam(stmt, assignInsertFields(stmt, entity), dto.getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		AnswerSheetItemGradeDTO dto = new AnswerSheetItemGradeDTO();
		try {
			dto.setId(rset.getLong(1));
			dto.setAnswerSheetItemId(rset.getLong(2));
			// getDouble yields 0 for SQL NULL, so wasNull keeps an ungraded row as null instead of
			// a grade of 0.
			double grade = rset.getDouble(3);
			dto.setGrade(rset.wasNull() ? null : Double.valueOf(grade));
			dto.setMessage(rset.getString(4));
			long grader = rset.getLong(5);
			// A NULL graderid reads as 0 and sets no user; otherwise the user is a stub carrying
			// only its object id.
			if (grader > 0) {
				UserDTO user = new UserDTO();
				user.setObjectId(grader);
				dto.setUser(user);
			}
			dto.setDate(getTimestamp(rset, 6));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long itemId) throws DAOException {
		return findListWhere(" WHERE answersheetitemid=? ORDER BY id ", new Object[] { itemId });
	}

	/**
	 * The subquery join removes grades whose item belongs to a testrecord of this class and
	 * assignment; the int comes from the base delete.
	 */
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException {
		return delete("DELETE FROM answersheetitemgrade WHERE answersheetitemid IN (SELECT a.id FROM answersheetitem a, testrecord t"
				+ " WHERE a.testrecordid=t.id AND t.classid=? AND t.assignmentid=?)", new Object[] { classId, assignmentId });
	}
}
