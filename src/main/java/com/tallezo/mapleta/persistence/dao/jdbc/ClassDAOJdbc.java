/*
 * Maps rows of the classes table to ClassDTO, keyed by cid, for the generic JDBC base class, and
 * builds filtered class lists. The SELECT, INSERT and UPDATE statements all derive from one
 * COLUMNS string, so the field order in assignInsertFields and the indices in
 * getObjectFromResultSet must follow it. Both classSearch overloads build a WHERE clause with
 * searchConditions, may append their own filters, and finish in search, which adds the instructor
 * filter and the name order. Any column name taken from a caller's map goes through column, which
 * accepts only names in ALL_COLUMNS before they are placed in the SQL text.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ClassDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * JDBC mapping of classes rows to ClassDTO, keyed by cid.
 */
public class ClassDAOJdbc extends GenericJdbcDAO implements ClassDAO {

	/**
	 * Nine writable columns; cid is left out because the sequence assigns it and because it is the
	 * key in WHERE clauses.
	 */
	private static final String COLUMNS = "name, dirname, instructorid, courseid, deleted, featured, selfregister, parentid, created";
	/**
	 * Splits on ", " to give the ten names cid, name, dirname and so on up to created; column uses
	 * this list to accept search keys.
	 */
	private static final List<String> ALL_COLUMNS = Arrays.asList(("cid, " + COLUMNS).split(", "));
	private static final String BY_NAME = " ORDER BY name ";

	protected void setQueries() {
		setSelectQuery("SELECT cid, " + COLUMNS + " FROM classes ");
		setInsertQuery("INSERT INTO classes(" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('classes_cid_seq')");
		// Replacing each comma gives "name=?, dirname=?, ..., parentid=?, created" and the
		// appended "=?" completes the last column, so cid becomes the tenth placeholder.
		setUpdateQuery("UPDATE classes SET " + COLUMNS.replace(",", "=?,") + "=? WHERE cid=?");
		setDeleteQuery("DELETE FROM classes WHERE cid=?");
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((ClassDTO) checkEntity(entity, ClassDTO.class)).setCid(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((ClassDTO) checkEntity(entity, ClassDTO.class)).getCid() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			// Binds the cid at the index given by the caller and returns the result of setParam as
			// the next position.
			return setParam(stmt, index, ((ClassDTO) checkEntity(entity, ClassDTO.class)).getCid());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		ClassDTO dto = (ClassDTO) checkEntity(entity, ClassDTO.class);
		try {
			// Booleans and the nullable instructor and parent ids are bound as the DTO gives them,
			// in COLUMNS order, at placeholders 1 to 9.
			return setParams(stmt, 1, new Object[] { dto.getName(), dto.getDirName(), dto.getInstructorId(), dto.getCourseId(),
					dto.isDeleted(), dto.isFeatured(), dto.isSelfRegister(), dto.getParentId(), dto.getCreated() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			// The insert binding fills the nine SET placeholders and the cid goes at the returned
			// position, placeholder 10.
			return setParam(stmt, assignInsertFields(stmt, entity), ((ClassDTO) entity).getCid());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		ClassDTO dto = new ClassDTO();
		try {
			dto.setCid(rset.getLong(1));
			dto.setName(rset.getString(2));
			dto.setDirName(rset.getString(3));
			long instructor = rset.getLong(4);
			// wasNull is checked right after getLong on the same column, so a NULL instructor
			// becomes null rather than 0.
			dto.setInstructorId(rset.wasNull() ? null : Long.valueOf(instructor));
			dto.setCourseId(rset.getString(5));
			dto.setDeleted(rset.getBoolean(6));
			dto.setFeatured(rset.getBoolean(7));
			dto.setSelfRegister(rset.getBoolean(8));
			long parent = rset.getLong(9);
			// The same check keeps a NULL parentid as null, which is what marks a root class for
			// findRoots.
			dto.setParentId(rset.wasNull() ? null : Long.valueOf(parent));
			dto.setCreated(getTimestamp(rset, 10));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * No filter, just the name order, so deleted classes are included.
	 */
	public List<ClassDTO> findAllClasses() throws DAOException {
		return findListWhere(BY_NAME, new Object[0]);
	}

	public List<ClassDTO> findActive() throws DAOException {
		return findListWhere(" WHERE deleted = false" + BY_NAME, new Object[0]);
	}

	public List<ClassDTO> findDeleted() throws DAOException {
		return findListWhere(" WHERE deleted = true" + BY_NAME, new Object[0]);
	}

	public ClassDTO findByDirName(String directory) throws DAOException {
		// Ordered by cid so that, when several rows share a dirname, the lowest cid comes first.
		return (ClassDTO) findOneWhere(" WHERE dirname=? ORDER BY cid ", new Object[] { directory });
	}

	public ClassDTO findByID(long id) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE cid=? ", new Object[] { id });
	}

	public List<ClassDTO> findByIDs(Long[] ids) throws DAOException {
		List<Object> params = new ArrayList<Object>();
		// With ids {3, 9} this reads " WHERE cid IN " followed by the placeholders, with params
		// holding 3 and 9 in that order.
		return findListWhere(" WHERE cid IN " + createInPlaceholders(ids, params) + BY_NAME, params.toArray());
	}

	public ClassDTO findClassByName(String className) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE name=? ", new Object[] { className });
	}

	public List<ClassDTO> findClassesByInstructorId(long instructorId) throws DAOException {
		return findListWhere(" WHERE instructorid=?" + BY_NAME, new Object[] { instructorId });
	}

	public List<ClassDTO> findFeatured() throws DAOException {
		return findListWhere(" WHERE featured = true AND deleted = false" + BY_NAME, new Object[0]);
	}

	/**
	 * A null name becomes an empty string, so the pattern is "%" and every self-register class
	 * that is not deleted matches. Otherwise the trimmed text is a case-insensitive prefix: " Alg"
	 * gives escapeLike("Alg") followed by "%".
	 */
	public List<ClassDTO> findSelfRegister(String className) throws DAOException {
		String name = (className == null) ? "" : className.trim();
		return findListWhere(" WHERE selfregister = true AND deleted = false AND lower(name) LIKE lower(?)" + BY_NAME,
				new Object[] { escapeLike(name) + "%" });
	}

	public List<ClassDTO> findAllAuthors() throws DAOException {
		// Selects classes whose cid appears in the author column of question.
		return findListWhere(" WHERE cid IN (SELECT author FROM question)" + BY_NAME, new Object[0]);
	}

	public List<ClassDTO> findChildren(Long rootId) throws DAOException {
		return findListWhere(" WHERE parentid=?" + BY_NAME, new Object[] { rootId });
	}

	public List<ClassDTO> findRoots() throws DAOException {
		return findListWhere(" WHERE parentid IS NULL" + BY_NAME, new Object[0]);
	}

	/**
	 * The date filter is inclusive for dateType 0 (created on or after date); any other dateType
	 * selects classes created strictly before date.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Date date, int dateType,
			List<Long> instructorIds) throws DAOException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = searchConditions(exact, anywhere, null, null, params);
		if (date != null) {
			where.append(dateType == 0 ? " AND created >= ?" : " AND created < ?");
			params.add(date);
		}
		return search(where, instructorIds, params);
	}

	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
			Map<String, String> end, List<Long> instructorIds) throws DAOException {
		List<Object> params = new ArrayList<Object>();
		return search(searchConditions(exact, anywhere, start, end, params), instructorIds, params);
	}

	/**
	 * An empty or null instructor list adds no filter; the IN parameters are appended after those
	 * of the earlier conditions, matching where their placeholders sit in the clause.
	 */
	private List<ClassDTO> search(StringBuilder where, List<Long> instructorIds, List<Object> params) throws DAOException {
		if (instructorIds != null && !instructorIds.isEmpty()) {
			where.append(" AND instructorid IN ").append(createInPlaceholders(instructorIds.toArray(new Long[0]), params));
		}
		return findListWhere(where.append(BY_NAME).toString(), params.toArray());
	}

	/**
	 * " WHERE 1=1" followed by the conditions: exact values, and values found anywhere, at the
	 * start or at the end of the column.
	 */
	private StringBuilder searchConditions(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
			Map<String, String> end, List<Object> params) throws DAOException {
		// Starting with "1=1" lets every condition that follows begin with " AND " whether or not
		// others came before it.
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		if (exact != null) {
			for (Map.Entry<String, Object> e : exact.entrySet()) {
				where.append(" AND ").append(column(e.getKey())).append(" = ?");
				params.add(e.getValue());
			}
		}
		// Wildcard pairs that line up by index with maps: anywhere gives "%v%", start gives "v%"
		// and end gives "%v". For example, a start entry {dirname: "calc"} gives " AND dirname
		// ILIKE ?" with escapeLike("calc") + "%".
		String[][] forms = { { "%", "%" }, { "", "%" }, { "%", "" } };
		List<Map<String, String>> maps = Arrays.asList(anywhere, start, end);
		for (int i = 0; i < forms.length; i++) {
			if (maps.get(i) != null) {
				for (Map.Entry<String, String> e : maps.get(i).entrySet()) {
					where.append(" AND ").append(column(e.getKey())).append(" ILIKE ?");
					// The wildcards are placed outside escapeLike's result, so only the characters
					// the caller supplied are passed through it.
					params.add(forms[i][0] + escapeLike(e.getValue()) + forms[i][1]);
				}
			}
		}
		return where;
	}

	/**
	 * Keys are put into the SQL text, not bound as parameters, so a key that is not in ALL_COLUMNS
	 * stops the query with a DAOException.
	 */
	private String column(String key) throws DAOException {
		if (!ALL_COLUMNS.contains(key)) {
			throw new DAOException("Unknown column of classes: " + key);
		}
		return key;
	}

}
