/*
 * Maps user_profiles rows to UserDTO objects, storing the user's PrivilegesDTO flags in columns of
 * the same row, for the generic JDBC base class. One COLUMNS string of 23 names drives the SELECT,
 * which uses the alias p, as well as the INSERT and UPDATE, so the binding order in
 * assignInsertFields and the read order in getObjectFromResultSet must both follow it.
 * createProfile and updateProfile go through save; the finders append WHERE clauses that refer to
 * the p alias.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ProfileDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC mapping of user_profiles rows (alias p) to UserDTO with its PrivilegesDTO.
 */
public class ProfileDAOJdbc extends GenericJdbcDAO implements ProfileDAO {

	private static final String COLUMNS = "uid, userpassword, givenname, mi, sn, cn, email, studentid, validated, disabled, deleted, "
			+ "lastlogin, challenge, response, role_id, viewuser, modifyuser, insertuser, deleteuser, viewclass, insertclass, modifyclass, deleteclass";
	/**
	 * The regex prefixes every word with "p.", so "uid, userpassword" becomes "p.uid,
	 * p.userpassword"; \w matches the underscore, so "role_id" becomes "p.role_id" as a single
	 * name.
	 */
	private static final String SELECT_QUERY = "SELECT p.id, " + COLUMNS.replaceAll("(\\w+)", "p.$1") + " FROM user_profiles p ";
	/**
	 * Twenty-three placeholders, one for each column in COLUMNS, followed by a select of the
	 * sequence's current value, which returns the new id for setEntityKey.
	 */
	private static final String INSERT_QUERY = "INSERT INTO user_profiles(" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('user_profiles_id_seq')";
	/**
	 * The comma replacement gives "uid=?, userpassword=?, ..., deleteclass" and the appended "=?"
	 * completes the last column, so id is the 24th placeholder.
	 */
	private static final String UPDATE_QUERY = "UPDATE user_profiles SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM user_profiles WHERE id=?";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((UserDTO) checkEntity(entity, UserDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((UserDTO) checkEntity(entity, UserDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((UserDTO) checkEntity(entity, UserDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		UserDTO dto = (UserDTO) checkEntity(entity, UserDTO.class);
		// Null privileges are written as the values of a new PrivilegesDTO, and a null deleted
		// flag is written as 0, so the insert always has a value for those columns.
		PrivilegesDTO p = (dto.getPrivileges() == null) ? new PrivilegesDTO() : dto.getPrivileges();
		try {
			return setParams(stmt, 1, new Object[] { dto.getUid(), dto.getUserPassword(), dto.getGivenName(), dto.getMi(),
					dto.getSn(), dto.getCn(), dto.getEmail(), dto.getStudentID(), dto.getValidated(), dto.getDisabled(),
					dto.getDeleted() == null ? Short.valueOf((short) 0) : dto.getDeleted(), dto.getLastLogin(),
					dto.getChallenge(), dto.getResponse(), p.getRoleId(), p.isViewuser(), p.isModifyuser(), p.isInsertuser(),
					p.isDeleteuser(), p.isViewclass(), p.isInsertclass(), p.isModifyclass(), p.isDeleteclass() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			// Binds the 23 SET columns through the insert binding, then the id at the returned
			// position, placeholder 24.
			return setParam(stmt, assignInsertFields(stmt, entity), ((UserDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		UserDTO dto = new UserDTO();
		// The privileges object held by the new UserDTO is filled in place, so the returned user
		// carries the flags without a separate setPrivileges call.
		PrivilegesDTO p = dto.getPrivileges();
		try {
			// i advances once per column and must follow SELECT_QUERY: id first, then COLUMNS in
			// order.
			int i = 1;
			dto.setId(rset.getLong(i++));
			dto.setUid(rset.getString(i++));
			dto.setUserPassword(rset.getString(i++));
			dto.setGivenName(rset.getString(i++));
			dto.setMi(rset.getString(i++));
			dto.setSn(rset.getString(i++));
			dto.setCn(rset.getString(i++));
			dto.setEmail(rset.getString(i++));
			dto.setStudentID(rset.getString(i++));
			dto.setValidated(rset.getShort(i++));
			dto.setDisabled(rset.getShort(i++));
			dto.setDeleted(Short.valueOf(rset.getShort(i++)));
			dto.setLastLogin(getTimestamp(rset, i++));
			dto.setChallenge(rset.getString(i++));
			dto.setResponse(rset.getString(i++));
			p.setRoleId(rset.getShort(i++));
			p.setViewuser(rset.getBoolean(i++));
			p.setModifyuser(rset.getBoolean(i++));
			p.setInsertuser(rset.getBoolean(i++));
			p.setDeleteuser(rset.getBoolean(i++));
			p.setViewclass(rset.getBoolean(i++));
			p.setInsertclass(rset.getBoolean(i++));
			p.setModifyclass(rset.getBoolean(i++));
			p.setDeleteclass(rset.getBoolean(i++));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public UserDTO findProfileByUid(String uid) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE p.uid=? ", new Object[] { uid });
	}

	public UserDTO findProfileByEmailAddress(String email) throws DAOException {
		// The email comparison ignores case, and when several profiles match, the one with the
		// lowest id is chosen.
		return (UserDTO) findOneWhere(" WHERE lower(p.email)=lower(?) ORDER BY p.id LIMIT 1 ", new Object[] { email });
	}

	public UserDTO createProfile(UserDTO user) throws DAOException {
		// A zero id makes isPersistent report the user as new before save, even for a DTO that was
		// loaded earlier or copied.
		user.setId(0);
		save(user);
		return user;
	}

	public void updateProfile(UserDTO user) throws DAOException {
		save(user);
	}

	/**
	 * The lowercased prefix with "%" is bound three times, once each for uid, givenname and sn;
	 * for example "Sm" gives "sm%". enabled true keeps rows with deleted = 0, false keeps the
	 * other rows, and null applies no filter.
	 */
	public List<UserDTO> getUsersStartingWith(String prefix, Boolean enabled) throws DAOException {
		List<Object> params = new ArrayList<Object>();
		String like = escapeLike(prefix == null ? "" : prefix.toLowerCase()) + "%";
		StringBuilder where = new StringBuilder(" WHERE (lower(p.uid) LIKE ? OR lower(p.givenname) LIKE ? OR lower(p.sn) LIKE ?)");
		params.add(like);
		params.add(like);
		params.add(like);
		if (enabled != null) {
			where.append(enabled.booleanValue() ? " AND p.deleted = 0" : " AND p.deleted <> 0");
		}
		return findListWhere(where.append(" ORDER BY p.sn, p.givenname, p.uid ").toString(), params.toArray());
	}

	/**
	 * The example conditions are built into the SQL text and no parameters are bound; "1=1" gives
	 * them a WHERE to follow even when the list is empty.
	 */
	public List<UserDTO> getUsersByExample(UserDTO example, boolean matchCase, DAOManagerConstants.QUERY_MODE mode) throws DAOException {
		List<String> conditions = new ArrayList<String>();
		getExampleConditionsForUser(example, matchCase, mode, conditions);
		return findListWhere(" WHERE 1=1" + addAndExampleConditions(conditions) + " ORDER BY p.sn, p.givenname, p.uid ", new Object[0]);
	}

	public UserDTO findProfileByID(long id) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE p.id=? ", new Object[] { id });
	}
}
