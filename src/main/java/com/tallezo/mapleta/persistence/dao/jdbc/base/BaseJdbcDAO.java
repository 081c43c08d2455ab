/*
 * Gives the DAOs typed parameter binding, entity type checks, list and count queries, and builders
 * for IN lists and user search conditions. The condition builders write SQL fragments into the
 * caller's list. The next update, count or list query on the same thread binds their values
 * through bindAll. So those fragments must come after every other placeholder of that statement,
 * and no other builder call may happen in between.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC helpers shared by the DAOs. Every statement runs on the thread's Session. The values of the
 * example and keyword conditions wait in a per-thread list and are bound after the caller's parameters
 * by the next query.
 */
public abstract class BaseJdbcDAO {

	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Each thread has its own list, so concurrent requests never bind each other's values.
	 */
	private static final ThreadLocal<List<Object>> pendingValues = new ThreadLocal<List<Object>>() {
		protected List<Object> initialValue() {
			return new ArrayList<Object>();
		}
	};

	/**
	 * Called once per row with the cursor already on that row. It must read columns without
	 * advancing the cursor, or selectListWhere would skip rows.
	 */
	protected abstract Object getObjectFromResultSet(ResultSet rset) throws DAOException;

	/**
	 * Maps the first column of each row to a String.
	 */
	public static class StringDAO extends BaseJdbcDAO {

		/**
		 * The argument is not kept. The instance serves only as a row mapper for selectListWhere,
		 * which runs the query itself.
		 */
		public StringDAO(BaseJdbcDAO parent) {
		}

		protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				return rset.getString(1);
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	/**
	 * Returns the index after the last value, e.g. three values from 1 return 4, so calls can be
	 * chained.
	 */
	protected int setParams(PreparedStatement ps, int start, Object[] values) throws SQLException {
		int index = start;
		for (Object value : values) {
			index = setParam(ps, index, value);
		}
		return index;
	}

	/**
	 * Picks the setter by runtime type. A java.sql.Timestamp is also a java.util.Date and takes
	 * the Date branch. Any type not listed goes to setObject. Returns index + 1.
	 */
	protected int setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			// Types.NULL is used because the column type of a null value is not known here.
			ps.setNull(index, Types.NULL);
		} else if (value instanceof Integer) {
			ps.setInt(index, (Integer) value);
		} else if (value instanceof Long) {
			ps.setLong(index, (Long) value);
		} else if (value instanceof Short) {
			ps.setShort(index, (Short) value);
		} else if (value instanceof Double) {
			ps.setDouble(index, (Double) value);
		} else if (value instanceof Float) {
			ps.setFloat(index, (Float) value);
		} else if (value instanceof Boolean) {
			ps.setBoolean(index, (Boolean) value);
		} else if (value instanceof String) {
			ps.setString(index, (String) value);
		} else if (value instanceof java.util.Date) {
			ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			ps.setObject(index, value);
		}
		return index + 1;
	}

	/**
	 * A null entity fails isInstance too and is reported as "got null". The same object is
	 * returned so callers can cast it in one expression.
	 */
	protected Object checkEntity(Object o, Class<?> c) throws DAOException {
		if (!c.isInstance(o)) {
			throw new DAOException("Expected " + c.getName() + " but got " + (o == null ? "null" : o.getClass().getName()));
		}
		return o;
	}

	protected java.util.Date getTimestamp(ResultSet rset, int column) throws SQLException {
		Timestamp t = rset.getTimestamp(column);
		// Turns the JDBC Timestamp into a plain Date with the same milliseconds; NULL stays null.
		return (t == null) ? null : new java.util.Date(t.getTime());
	}

	/**
	 * Binds the caller's parameters, then the pending condition values, and clears them.
	 */
	protected int bindAll(PreparedStatement ps, Object[] params) throws SQLException {
		List<Object> pending = pendingValues.get();
		// The values are taken before binding, so they apply to this statement only, even if a
		// later setter fails.
		Object[] conditionValues = pending.toArray();
		pending.clear();
		// For example, params {7} and two pending values bind to 1, 2 and 3, and 4 is returned.
		// Null params count as none.
		return setParams(ps, setParams(ps, 1, params == null ? new Object[0] : params), conditionValues);
	}

	protected int delete(String sql, Object[] params) throws DAOException {
		// A delete is just an update run; it returns the number of rows removed.
		return update(sql, params);
	}

	protected int update(String sql, Object[] params) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		try {
			ps = session.open().prepareStatement(sql);
			bindAll(ps, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			// Cleared again in case prepareStatement failed before bindAll took the values, so
			// they cannot leak into the next statement.
			pendingValues.get().clear();
			session.close(ps, null);
		}
	}

	protected int getCount(String table, String where, Object[] params) throws DAOException {
		// where must be empty or start with a space, since it is joined straight to the table
		// name.
		return getInt("SELECT COUNT(*) FROM " + table + where, params);
	}

	/**
	 * Column 1 of the first row; 0 when there is no row or the value is NULL.
	 */
	protected int getInt(String sql, Object[] params) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = session.open().prepareStatement(sql);
			bindAll(ps, params);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			pendingValues.get().clear();
			session.close(ps, rs);
		}
	}

	/**
	 * mapper turns each row into an object, so rows of another shape, such as StringDAO's strings,
	 * can be read through the same session. sql and where are joined without a space. No match
	 * gives an empty list.
	 */
	protected List selectListWhere(BaseJdbcDAO mapper, String sql, String where, Object[] params) throws DAOException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Object> list = new ArrayList<Object>();
		try {
			ps = session.open().prepareStatement(sql + where);
			bindAll(ps, params);
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(mapper.getObjectFromResultSet(rs));
			}
			return list;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			pendingValues.get().clear();
			session.close(ps, rs);
		}
	}

	/**
	 * "(1,2,3)" of the non-null ids; "(NULL)" when there is none.
	 */
	protected String createInCondition(Long[] ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (Long id : ids) {
				if (id != null) {
					// The ids are written into the SQL as numbers rather than bound, e.g. {3,
					// null, 7} gives "(3,7)".
					sb.append(sb.length() == 0 ? "" : ",").append(id.longValue());
				}
			}
		}
		// "IN (NULL)" matches no row, so an empty or all-null array selects nothing.
		return "(" + (sb.length() == 0 ? "NULL" : sb.toString()) + ")";
	}

	/**
	 * "(?, ?)" with one placeholder per non-null id, added to params; "(NULL)" when there is none.
	 */
	protected String createInPlaceholders(Long[] ids, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Long id : (ids == null) ? new Long[0] : ids) {
			if (id != null) {
				sb.append(sb.length() == 0 ? "?" : ", ?");
				// The ids go into params in placeholder order, e.g. {5, null, 9} gives "(?, ?)"
				// and adds 5 and 9. The caller must bind params at the point where the fragment
				// sits in the SQL.
				params.add(id);
			}
		}
		return "(" + (sb.length() == 0 ? "NULL" : sb.toString()) + ")";
	}

	/**
	 * A null value adds neither SQL nor a parameter, so optional filters can be chained. Otherwise
	 * the value is added in the same call that writes its placeholder, which keeps both in step.
	 */
	protected String addAndEq(String column, Object value, List<Object> params) {
		if (value == null) {
			return "";
		}
		params.add(value);
		return " AND " + column + "=? ";
	}

	protected void getExampleConditionsForUser(UserDTO example, boolean matchCase,
			DAOManagerConstants.QUERY_MODE mode, List<String> conditions) {
		List<Object> pending = pendingValues.get();
		// Drops values left from an earlier build, so the pending list pairs with the conditions
		// added now.
		pending.clear();
		if (example == null) {
			return;
		}
		addCondition("p.uid", example.getUid(), matchCase, mode, conditions, pending);
		addCondition("p.givenname", example.getGivenName(), matchCase, mode, conditions, pending);
		addCondition("p.mi", example.getMi(), matchCase, mode, conditions, pending);
		addCondition("p.sn", example.getSn(), matchCase, mode, conditions, pending);
		addCondition("p.cn", example.getCn(), matchCase, mode, conditions, pending);
		addCondition("p.email", example.getEmail(), matchCase, mode, conditions, pending);
		addCondition("p.studentid", example.getStudentID(), matchCase, mode, conditions, pending);
		// deleted is compared by plain equality whatever the mode or case setting. false still
		// filters; only null skips it.
		if (example.getDeleted() != null) {
			conditions.add("p.deleted = ?");
			pending.add(example.getDeleted());
		}
	}

	protected void getKeywordConditionsForUser(String keyword, boolean matchCase,
			DAOManagerConstants.QUERY_MODE mode, List<String> conditions) {
		List<Object> pending = pendingValues.get();
		pending.clear();
		// The same keyword is tried on six columns, without p.mi, and each one adds its own copy
		// of the value. Joined by addOrExampleConditions, a match in any column is enough.
		for (String column : new String[] { "p.uid", "p.givenname", "p.sn", "p.cn", "p.email", "p.studentid" }) {
			addCondition(column, keyword, matchCase, mode, conditions, pending);
		}
	}

	private void addCondition(String column, String value, boolean matchCase,
			DAOManagerConstants.QUERY_MODE mode, List<String> conditions, List<Object> pending) {
		// Null or blank values add nothing. A value with surrounding spaces is used untrimmed.
		if (value == null || value.trim().length() == 0) {
			return;
		}
		String operator = " = ?";
		// Any mode other than EXACT becomes a LIKE on the escaped value with a trailing "%", which
		// is a prefix match. ANYWHERE also adds a leading "%".
		if (mode != DAOManagerConstants.QUERY_MODE.EXACT) {
			operator = " LIKE ?";
			value = escapeLike(value) + "%";
			if (mode == DAOManagerConstants.QUERY_MODE.ANYWHERE) {
				value = "%" + value;
			}
		}
		// Without matchCase both sides are lowered. For example, column p.sn, value "a_b" and mode
		// ANYWHERE give "lower(p.sn) LIKE lower(?)" with "%a\_b%" pending.
		conditions.add(matchCase ? column + operator : "lower(" + column + ")" + operator.replace("?", "lower(?)"));
		pending.add(value);
	}

	/**
	 * The value with the LIKE wildcards and the escape character escaped.
	 */
	protected String escapeLike(String value) {
		// Backslashes are doubled first, so the backslashes added for "%" and "_" are not doubled
		// again.
		return (value == null ? "" : value).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * Each condition gets " AND " in front; an empty list gives "".
	 */
	protected String addAndExampleConditions(List<String> conditions) {
		StringBuilder sb = new StringBuilder();
		for (String c : conditions) {
			sb.append(" AND ").append(c);
		}
		return sb.toString();
	}

	protected String addOrExampleConditions(List<String> conditions) {
		if (conditions.isEmpty()) {
			return "";
		}
		// The parentheses keep the OR group apart from the surrounding ANDs, e.g. ["a=?", "b=?"]
		// gives " AND (a=? OR b=?)".
		StringBuilder sb = new StringBuilder(" AND (");
		for (int i = 0; i < conditions.size(); i++) {
			sb.append(i == 0 ? "" : " OR ").append(conditions.get(i));
		}
		return sb.append(")").toString();
	}
}
