/*
 * Maps assignment rows to and from AssignmentDTO through the GenericJdbcDAO hooks. setQueries
 * registers the SQL, assignInsertFields and assignUpdateFields bind fields by position, and
 * getObjectFromResultSet rebuilds a DTO whose class is a stub holding only its object id. New rows
 * take their id from assignment_id_seq through the trailing SELECT currval, and findByID loads one
 * row.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC mapping of assignment rows to AssignmentDTO; the owning class is read as a stub.
 */
public class AssignmentDAOJdbc extends GenericJdbcDAO implements AssignmentDAO {

	private static final String SELECT_QUERY = "SELECT id, name, classid, totalpoints, weighting, lastmodified FROM assignment ";
	private static final String INSERT_QUERY = "INSERT INTO assignment(name, classid, totalpoints, weighting, lastmodified) VALUES (?, ?, ?, ?, ?);SELECT currval('assignment_id_seq')";
	private static final String UPDATE_QUERY = "UPDATE assignment SET name=?, classid=?, totalpoints=?, weighting=?, lastmodified=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM assignment WHERE id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	/**
	 * Copies column 1 of the insert result, the currval id, into the DTO.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((AssignmentDTO) checkEntity(entity, AssignmentDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		// An id above zero marks a stored assignment; 0 or below means the DTO is not yet
		// inserted.
		return ((AssignmentDTO) checkEntity(entity, AssignmentDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((AssignmentDTO) checkEntity(entity, AssignmentDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentDTO dto = (AssignmentDTO) checkEntity(entity, AssignmentDTO.class);
		try {
			return setParams(stmt, 1, new Object[] { dto.getName(), dto.getClassId(), dto.getTotalPoints(), dto.getWeighting(),
					dto.getLastModified() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			// Insert fields fill placeholders 1 to 5, so the returned index 6 is where WHERE id=?
			// is bound.
			return setParam(stmt, assignInsertFields(stmt, entity), ((AssignmentDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		AssignmentDTO dto = new AssignmentDTO();
		try {
			// Positions 1 to 6 follow SELECT_QUERY's column order.
			dto.setId(rset.getLong(1));
			dto.setName(rset.getString(2));
			// A NULL classid reads as 0, so the assignment is left with no class stub.
			long cid = rset.getLong(3);
			if (cid > 0) {
				ClassDTO classDTO = new ClassDTO();
				classDTO.setObjectId(cid);
				dto.setClassDTO(classDTO);
			}
			double total = rset.getDouble(4);
			// wasNull tells a NULL total from a real 0 and keeps it null.
			dto.setTotalPoints(rset.wasNull() ? null : Double.valueOf(total));
			double weighting = rset.getDouble(5);
			// A NULL weighting is read as 1.0.
			dto.setWeighting(rset.wasNull() ? 1.0 : weighting);
			dto.setLastModified(getTimestamp(rset, 6));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public AssignmentDTO findByID(long id) throws DAOException {
		return (AssignmentDTO) findOneWhere(" WHERE id=? ", new Object[] { id });
	}
}
