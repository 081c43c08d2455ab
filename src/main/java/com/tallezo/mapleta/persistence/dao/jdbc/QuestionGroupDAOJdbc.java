/*
 * Maps questiongroup rows, the question groups of an assignment with their order, name, selection
 * count and weighting, to QuestionGroupDTO for the generic JDBC base class. The hooks bind and
 * read the five data columns in one fixed order and use id as the key. The finders reach groups
 * either by assignment or through the questiongroupmap table by question.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of questiongroup rows to QuestionGroupDTO.
 */
public class QuestionGroupDAOJdbc extends GenericJdbcDAO implements QuestionGroupDAO {

	protected void setQueries() {
		// Column order here sets the ResultSet indices 1 to 6 that getObjectFromResultSet reads;
		// selectcount is the column behind the DTO's select value.
		setSelectQuery("SELECT id, assignmentid, orderid, name, selectcount, weighting FROM questiongroup ");
		setInsertQuery("INSERT INTO questiongroup(assignmentid, orderid, name, selectcount, weighting) VALUES (?, ?, ?, ?, ?);SELECT currval('questiongroup_id_seq')");
		// The first five placeholders match the insert columns in the same order, so the insert
		// binding can be reused; id is the sixth.
		setUpdateQuery("UPDATE questiongroup SET assignmentid=?, orderid=?, name=?, selectcount=?, weighting=? WHERE id=?");
		setDeleteQuery("DELETE FROM questiongroup WHERE id=?");
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((QuestionGroupDTO) checkEntity(entity, QuestionGroupDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((QuestionGroupDTO) checkEntity(entity, QuestionGroupDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((QuestionGroupDTO) checkEntity(entity, QuestionGroupDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		QuestionGroupDTO dto = (QuestionGroupDTO) checkEntity(entity, QuestionGroupDTO.class);
		try {
			// Binds placeholders 1 to 5 in the same order as the insert columns; the returned
			// value is the position at which assignUpdateFields binds the id.
			return setParams(stmt, 1, new Object[] { dto.getAssignmentId(), dto.getOrderId(), dto.getName(), dto.getSelect(),
					dto.getWeighting() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			// The insert binding fills the SET columns, then the id is bound at position 6.
			return setParam(stmt, assignInsertFields(stmt, entity), ((QuestionGroupDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		QuestionGroupDTO dto = new QuestionGroupDTO();
		try {
			dto.setId(rset.getLong(1));
			dto.setAssignmentId(rset.getLong(2));
			dto.setOrderId(rset.getInt(3));
			dto.setName(rset.getString(4));
			dto.setSelect(rset.getInt(5));
			dto.setWeighting(rset.getInt(6));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public List<QuestionGroupDTO> getGroupsByQuestion(QuestionDTO question) throws DAOException {
		// Finds the groups through questiongroupmap, so only groups that list this question's
		// exact id are returned, and they are ordered by id.
		return findListWhere(" WHERE id IN (SELECT groupid FROM questiongroupmap WHERE questionid=?) ORDER BY id ",
				new Object[] { question.getId() });
	}

	public List<QuestionGroupDTO> findByAssignmentId(long assignmentId) throws DAOException {
		// Groups of an assignment in their stored order, with id breaking ties between equal
		// orderid values.
		return findListWhere(" WHERE assignmentid=? ORDER BY orderid, id ", new Object[] { assignmentId });
	}
}
