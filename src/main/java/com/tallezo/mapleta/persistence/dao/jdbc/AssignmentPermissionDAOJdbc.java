/*
 * Maps assignment_permission rows to StudentAssignmentPermissionsDTO objects and back for the
 * generic JDBC base class, which supplies the SQL through setQueries and calls the hook methods
 * below. A read builds the user, assignment and authorizing user as stub DTOs that carry only an
 * object id, so callers must load those objects separately when they need more. The finder methods
 * pass only a WHERE clause and its parameters to findOneWhere and findListWhere, which place it
 * after SELECT_QUERY. The hooks share one rule: the positions of the parameters must follow the
 * column order of the insert and update statements.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentPermissionDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC mapping of assignment_permission rows to StudentAssignmentPermissionsDTO; users and assignment are read as stubs.
 */
public class AssignmentPermissionDAOJdbc extends GenericJdbcDAO implements AssignmentPermissionDAO {

	/**
	 * Column order here fixes the ResultSet indices that getObjectFromResultSet reads, 1 for id
	 * through 6 for permissiondate, and a trailing space is needed so the WHERE clauses of the
	 * finders can be appended directly.
	 */
	private static final String SELECT_QUERY = "SELECT id, userid, assignmentid, actionallowed, authorizinguserid, permissiondate FROM assignment_permission ";
	/**
	 * The insert is followed by a select of the sequence's current value, so the new id comes back
	 * as a one-column result; setEntityKey reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO assignment_permission(userid, assignmentid, actionallowed, authorizinguserid, permissiondate) VALUES (?, ?, ?, ?, ?);SELECT currval('assignment_permission_id_seq')";
	/**
	 * The five SET placeholders take the fields bound by assignInsertFields, in the same order,
	 * and the id goes in the sixth.
	 */
	private static final String UPDATE_QUERY = "UPDATE assignment_permission SET userid=?, assignmentid=?, actionallowed=?, authorizinguserid=?, permissiondate=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM assignment_permission WHERE id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	/**
	 * Copies the generated key from column 1 into the DTO after an insert; checkEntity is applied
	 * before the cast so that a wrong entity type is caught there.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((StudentAssignmentPermissionsDTO) checkEntity(entity, StudentAssignmentPermissionsDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * An id of zero or below marks an entity that has no row yet.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((StudentAssignmentPermissionsDTO) checkEntity(entity, StudentAssignmentPermissionsDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((StudentAssignmentPermissionsDTO) checkEntity(entity, StudentAssignmentPermissionsDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Binds placeholders 1 to 5 in the column order of INSERT_QUERY and returns the result of
	 * setParams, which assignUpdateFields uses as the position of the id.
	 */
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		StudentAssignmentPermissionsDTO dto = (StudentAssignmentPermissionsDTO) checkEntity(entity, StudentAssignmentPermissionsDTO.class);
		try {
			return setParams(stmt, 1, new Object[] { dto.getUserId(), dto.getAssignmentId(), dto.getActionAllowed(),
					dto.getAuthorizingUserId(), dto.getPermissionDate() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Reuses the insert binding for the five SET columns, then binds the id at the returned
	 * position, which is 6 for UPDATE_QUERY.
	 */
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			return setParam(stmt, assignInsertFields(stmt, entity), ((StudentAssignmentPermissionsDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		StudentAssignmentPermissionsDTO dto = new StudentAssignmentPermissionsDTO();
		try {
			dto.setId(rset.getLong(1));
			UserDTO user = new UserDTO();
			user.setObjectId(rset.getLong(2));
			dto.setUserDTO(user);
			AssignmentDTO assignment = new AssignmentDTO();
			assignment.setObjectId(rset.getLong(3));
			dto.setAssignmentDTO(assignment);
			dto.setActionAllowed(rset.getInt(4));
			// getLong gives 0 for SQL NULL, so wasNull decides whether an authorizing user exists;
			// without a value the authorizing user is left unset rather than set to a stub with id
			// 0.
			long authorizer = rset.getLong(5);
			if (!rset.wasNull()) {
				UserDTO authorizing = new UserDTO();
				authorizing.setObjectId(authorizer);
				dto.setAuthorizingUserDTO(authorizing);
			}
			dto.setPermissionDate(getTimestamp(rset, 6));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public StudentAssignmentPermissionsDTO findByStudentAndAssignment(long userId, long assignmentId) throws DAOException {
		return (StudentAssignmentPermissionsDTO) findOneWhere(" WHERE userid=? AND assignmentid=? ", new Object[] { userId, assignmentId });
	}

	public void deleteByAssignmentId(long assignmentId) throws DAOException {
		delete("DELETE FROM assignment_permission WHERE assignmentid=?", new Object[] { assignmentId });
	}

	/**
	 * Always filters on userIds; an assignmentId or permissionMode that is null or not above zero
	 * adds no condition. For example, assignmentId 7 and permissionMode 0 give "userid IN (...)
	 * AND assignmentid=?" with the parameters being the user ids followed by 7.
	 */
	public List<StudentAssignmentPermissionsDTO> findProfilesWithAssignmentPermission(Long assignmentId, Integer permissionMode,
			Long[] userIds) throws DAOException {
		List<Object> params = new ArrayList<Object>();
		// createInPlaceholders returns the placeholder list and also appends each id to params, so
		// the ids come first in params, ahead of the optional values added below.
		StringBuilder where = new StringBuilder(" WHERE userid IN ").append(createInPlaceholders(userIds, params));
		if (assignmentId != null && assignmentId.longValue() > 0) {
			where.append(" AND assignmentid=?");
			params.add(assignmentId);
		}
		if (permissionMode != null && permissionMode.intValue() > 0) {
			where.append(" AND actionallowed=?");
			params.add(permissionMode);
		}
		return findListWhere(where.append(" ORDER BY id ").toString(), params.toArray());
	}

	/**
	 * userId is added before createInPlaceholders runs, because its placeholder comes before the
	 * IN list in the clause.
	 */
	public List<StudentAssignmentPermissionsDTO> findAssignmentsWithPermissionForUser(Long userId, Long[] assignmentIds)
			throws DAOException {
		List<Object> params = new ArrayList<Object>();
		params.add(userId);
		return findListWhere(" WHERE userid=? AND assignmentid IN " + createInPlaceholders(assignmentIds, params) + " ORDER BY id ",
				params.toArray());
	}
}
