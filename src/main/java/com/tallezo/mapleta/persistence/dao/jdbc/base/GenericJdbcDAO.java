/*
 * Builds save, delete and finders from four SQL strings and the hooks a subclass fills in. save
 * chooses update or insert from isPersistent. Those two bind through assignUpdateFields and
 * assignInsertFields, and delete binds through assignKeyFields. Every finder appends a where text
 * to the select query and maps rows with getObjectFromResultSet.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Save, delete and finders of a DAO from its four queries and its hooks. An insert query of the form
 * "INSERT ...;SELECT currval(...)" hands the new key to setEntityKey.
 */
public abstract class GenericJdbcDAO extends BaseJdbcDAO implements GenericDAO {

	private String selectQuery, insertQuery, updateQuery, deleteQuery;

	/**
	 * setQueries runs during superclass construction, before the subclass's own field
	 * initialisers. It may use only static constants and the setters.
	 */
	public GenericJdbcDAO() {
		setQueries();
	}

	protected abstract void setQueries();

	protected abstract void setEntityKey(Object entity, ResultSet rset) throws DAOException;

	/**
	 * TRUE: stored (update); FALSE: new (insert); null: unknown (update, insert when no row changed).
	 */
	protected abstract Boolean isPersistent(Object entity) throws DAOException;

	protected abstract int assignKeyFields(PreparedStatement ps, Object entity, int start) throws DAOException;

	protected abstract int assignInsertFields(PreparedStatement ps, Object entity) throws DAOException;

	protected abstract int assignUpdateFields(PreparedStatement ps, Object entity) throws DAOException;

	protected void setSelectQuery(String q) { selectQuery = q; }
	protected void setInsertQuery(String q) { insertQuery = q; }
	protected void setUpdateQuery(String q) { updateQuery = q; }
	protected void setDeleteQuery(String q) { deleteQuery = q; }
	protected String getSelectQuery() { return selectQuery; }
	protected String getInsertQuery() { return insertQuery; }
	protected String getUpdateQuery() { return updateQuery; }
	protected String getDeleteQuery() { return deleteQuery; }

	public void save(Object entity) throws DAOException {
		// Each element of a collection is saved on its own, with its own update-or-insert
		// decision. An empty collection does nothing.
		if (entity instanceof Collection) {
			for (Object o : (Collection<?>) entity) {
				save(o);
			}
			return;
		}
		Boolean persistent = isPersistent(entity);
		if (Boolean.TRUE.equals(persistent)) {
			updateEntity(entity);
		} else if (Boolean.FALSE.equals(persistent) || updateEntity(entity) == 0) {
			insertEntity(entity);
		}
	}

	/**
	 * Returns the number of changed rows, which save needs for the null case.
	 */
	private int updateEntity(Object entity) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		try {
			ps = session.open().prepareStatement(updateQuery);
			assignUpdateFields(ps, entity);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			session.close(ps, null);
		}
	}

	private void insertEntity(Object entity) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		// Only the first ";" splits the text. With none, the whole query is the insert and no key
		// is read.
		int split = insertQuery.indexOf(';');
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Connection c = session.open();
			ps = c.prepareStatement(split < 0 ? insertQuery : insertQuery.substring(0, split));
			assignInsertFields(ps, entity);
			ps.executeUpdate();
			if (split >= 0) {
				// Closed here because the variable is reused, and finally closes only the last
				// statement.
				ps.close();
				ps = c.prepareStatement(insertQuery.substring(split + 1));
				rs = ps.executeQuery();
				rs.next();
				setEntityKey(entity, rs);
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			session.close(ps, rs);
		}
	}

	public void delete(Object entity) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		try {
			ps = session.open().prepareStatement(deleteQuery);
			// Key parameters start at 1, so the delete query may hold only the key's placeholders.
			assignKeyFields(ps, entity, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			session.close(ps, null);
		}
	}

	/**
	 * The first row of the select query followed by where, or null.
	 */
	protected Object findOneWhere(String where, Object[] params) throws DAOException {
		List list = findListWhere(where, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every row of the select query followed by where, in a mutable list.
	 */
	protected List findListWhere(String where, Object[] params) throws DAOException {
		// Rows are mapped by this DAO itself, and the where text is joined straight to the select
		// query.
		return selectListWhere(this, selectQuery, where, params);
	}
}
