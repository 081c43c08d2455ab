/*
 * Reads and writes system_properties rows as key/value SystemPropertyDTOs. isPersistent answers
 * null, so the generic save always runs the update first and only falls back to the insert. Every
 * row is found by its key, with no generated id.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.SystemPropertyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of system_properties rows to SystemPropertyDTO, keyed by key. A save updates the row
 * of the key, or inserts it when there is none.
 */
public class SystemPropertyDAOJdbc extends GenericJdbcDAO implements SystemPropertyDAO {

	protected void setQueries() {
		setSelectQuery("SELECT key, value FROM system_properties ");
		// The columns are listed value first so the insert and the update take their parameters in
		// the same order, which lets assignUpdateFields reuse assignInsertFields.
		setInsertQuery("INSERT INTO system_properties(value, key) VALUES (?, ?)");
		setUpdateQuery("UPDATE system_properties SET value=? WHERE key=?");
		setDeleteQuery("DELETE FROM system_properties WHERE key=?");
	}

	/**
	 * Left empty because the insert query has no ";" part, so insertEntity never asks for a
	 * generated key.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return null;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((SystemPropertyDTO) checkEntity(entity, SystemPropertyDTO.class)).getKey());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		SystemPropertyDTO dto = (SystemPropertyDTO) checkEntity(entity, SystemPropertyDTO.class);
		try {
			// Binds value to 1 and key to 2, matching both "VALUES (?, ?)" and "SET value=? WHERE
			// key=?"; returns 3.
			return setParams(stmt, 1, new Object[] { dto.getValue(), dto.getKey() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		return assignInsertFields(stmt, entity);
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		SystemPropertyDTO dto = new SystemPropertyDTO();
		try {
			// Column 1 is key and column 2 is value, in the order of the select query.
			dto.setKey(rset.getString(1));
			dto.setValue(rset.getString(2));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public SystemPropertyDTO findByID(String key) throws DAOException {
		return (SystemPropertyDTO) findOneWhere(" WHERE key=? ", new Object[] { key });
	}

	public List<SystemPropertyDTO> retrieveProperties() throws DAOException {
		// There is no condition, so every property comes back sorted by key; the empty array binds
		// nothing.
		return findListWhere(" ORDER BY key ", new Object[0]);
	}
}
