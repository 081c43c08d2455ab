/*
 * Reads rows of the roles table, each an id and a role name, as RoleDTO objects by name or by id.
 * Every write hook of the generic JDBC base class throws a DAOException, so the class only
 * supports lookups, and setEntityKey does nothing because no insert ever runs.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.RoleDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.RoleDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC mapping of the seeded roles rows to RoleDTO (read only).
 */
public class RoleDAOJdbc extends GenericJdbcDAO implements RoleDAO {

	protected void setQueries() {
		setSelectQuery("SELECT id, role FROM roles ");
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		throw new DAOException("roles are read only");
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		throw new DAOException("roles are read only");
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("roles are read only");
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("roles are read only");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		RoleDTO dto = new RoleDTO();
		try {
			// The id is read as a short, matching the short parameter of findByID.
			dto.setId(rset.getShort(1));
			dto.setRole(rset.getString(2));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public RoleDTO findByName(String name) throws DAOException {
		// Matches the role name exactly, so case and spacing must be the same as in the stored
		// row.
		return (RoleDTO) findOneWhere(" WHERE role=? ", new Object[] { name });
	}

	public RoleDTO findByID(short id) throws DAOException {
		return (RoleDTO) findOneWhere(" WHERE id=? ", new Object[] { id });
	}
}
