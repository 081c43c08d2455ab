/*
 * Maps assignment_class rows to and from AssignmentClassDTO through the GenericJdbcDAO hooks. Each
 * row places an assignment in a class with a name, an order, an optional parent, points and a
 * weighting. Rows get their id from a sequence, and isPersistent tells stored DTOs by an id above
 * zero. Besides full-row insert and update, small UPDATEs change only the order or the parent, and
 * resetParentId detaches the children of a row. Finders return a class's rows in order, or one row
 * by class and assignment or by id.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of assignment_class rows to AssignmentClassDTO; class, assignment and parent are read as stubs.
 */
public class AssignmentClassDAOJdbc extends GenericJdbcDAO implements AssignmentClassDAO {

	private static final String SELECT_QUERY = "SELECT id, classid, assignmentid, name, orderid, parentid, totalpoints, weighting, lastmodified FROM assignment_class ";
	/**
	 * The trailing SELECT currval hands back the id just taken from assignment_class_id_seq, which
	 * setEntityKey copies into the DTO.
	 */
	private static final String INSERT_QUERY = "INSERT INTO assignment_class(classid, assignmentid, name, orderid, parentid, totalpoints, weighting, lastmodified) VALUES (?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('assignment_class_id_seq')";
	private static final String UPDATE_QUERY = "UPDATE assignment_class SET classid=?, assignmentid=?, name=?, orderid=?, parentid=?, totalpoints=?, weighting=?, lastmodified=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM assignment_class WHERE id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((AssignmentClassDTO) checkEntity(entity, AssignmentClassDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((AssignmentClassDTO) checkEntity(entity, AssignmentClassDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((AssignmentClassDTO) checkEntity(entity, AssignmentClassDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentClassDTO dto = (AssignmentClassDTO) checkEntity(entity, AssignmentClassDTO.class);
		try {
			return setParams(stmt, 1, new Object[] { dto.getClassId(), dto.getAssignmentId(), dto.getName(), dto.getOrderId(),
					dto.getParentId(), dto.getTotalpoints(), dto.getWeighting(), dto.getLastModified() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * assignInsertFields binds the eight shared columns at 1 to 8, and its return is the index of
	 * WHERE id=?, the ninth placeholder.
	 */
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			return setParam(stmt, assignInsertFields(stmt, entity), ((AssignmentClassDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		AssignmentClassDTO dto = new AssignmentClassDTO();
		try {
			dto.setId(rset.getLong(1));
			// The class and the assignment come back as stubs holding only their object ids, not
			// as loaded DTOs.
			ClassDTO classDTO = new ClassDTO();
			classDTO.setObjectId(rset.getLong(2));
			dto.setClassDTO(classDTO);
			AssignmentDTO assignment = new AssignmentDTO();
			assignment.setObjectId(rset.getLong(3));
			dto.setAssignmentDTO(assignment);
			dto.setName(rset.getString(4));
			dto.setOrderId(rset.getLong(5));
			// getLong and getDouble give 0 for NULL, so wasNull keeps a missing parent or total as
			// null.
			long parent = rset.getLong(6);
			dto.setParentId(rset.wasNull() ? null : Long.valueOf(parent));
			double total = rset.getDouble(7);
			dto.setTotalpoints(rset.wasNull() ? null : Double.valueOf(total));
			double weighting = rset.getDouble(8);
			// A NULL weighting becomes 1.0 rather than the 0 that getDouble returns.
			dto.setWeighting(rset.wasNull() ? 1.0 : weighting);
			dto.setLastModified(getTimestamp(rset, 9));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * Sets parentid to NULL on every row whose parent is id; the row with that id itself is left
	 * unchanged.
	 */
	public void resetParentId(long id) throws DAOException {
		update("UPDATE assignment_class SET parentid=NULL WHERE parentid=?", new Object[] { id });
	}

	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException {
		// Ordered by id so that, if several rows share the class and assignment, the lowest id
		// comes first to findOneWhere.
		return (AssignmentClassDTO) findOneWhere(" WHERE classid=? AND assignmentid=? ORDER BY id ", new Object[] { classId, assignmentId });
	}

	public void updateOrderId(long id, long orderId) throws DAOException {
		update("UPDATE assignment_class SET orderid=? WHERE id=?", new Object[] { orderId, id });
	}

	public void updateParentId(long id, Long parentId) throws DAOException {
		// parentId is boxed, so null may be passed for a row without a parent.
		update("UPDATE assignment_class SET parentid=? WHERE id=?", new Object[] { parentId, id });
	}

	public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException {
		// id breaks ties between rows of equal orderid, keeping the list order stable.
		return findListWhere(" WHERE classid=? ORDER BY orderid, id ", new Object[] { classId });
	}

	public AssignmentClassDTO findByID(long id) throws DAOException {
		return (AssignmentClassDTO) findOneWhere(" WHERE id=? ", new Object[] { id });
	}
}
