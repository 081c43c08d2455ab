/*
 * Maps testrecord rows to TestRecordDTO and offers finders by user, class, assignment and active
 * flag. A record with a positive id is updated on save. Any other record is inserted, then gets
 * its id from the sequence value that the second part of the insert query reads back. The finders
 * for inactive records and the latest-start lookup return the newest start first.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC mapping of testrecord rows to TestRecordDTO; user, class and assignment are read as stubs.
 */
public class TestRecordDAOJdbc extends GenericJdbcDAO implements TestRecordDAO {

	/**
	 * The order of these twenty columns fixes the parameter order in assignInsertFields and the
	 * read order in getObjectFromResultSet. A column added here must be added at the same position
	 * in both.
	 */
	private static final String COLUMNS = "userid, classid, assignmentid, mode, active, start, lastaction, edited, expiry, duration, "
			+ "gradetype, passfail, passingscore, externaldata, fullygraded, gradeproperties, lastquestionworked, proctor, remoteaddress, score";
	private static final String SELECT_QUERY = "SELECT id, " + COLUMNS + " FROM testrecord ";
	/**
	 * insertEntity runs the text after ";" separately on the same connection after the insert. Its
	 * single value becomes the new id through setEntityKey.
	 */
	private static final String INSERT_QUERY = "INSERT INTO testrecord(" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('testrecord_id_seq')";
	/**
	 * Twenty SET placeholders follow the order of COLUMNS, and id is the twenty-first.
	 */
	private static final String UPDATE_QUERY = "UPDATE testrecord SET userid=?, classid=?, assignmentid=?, mode=?, active=?, start=?, lastaction=?, "
			+ "edited=?, expiry=?, duration=?, gradetype=?, passfail=?, passingscore=?, externaldata=?, fullygraded=?, gradeproperties=?, "
			+ "lastquestionworked=?, proctor=?, remoteaddress=?, score=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM testrecord WHERE id=?";
	/**
	 * Ties on start are broken by the higher id. The trailing space lets "LIMIT 1" be appended
	 * directly.
	 */
	private static final String NEWEST_FIRST = " ORDER BY start DESC, id DESC ";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	/**
	 * The key is column 1 of the currval result.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((TestRecordDTO) checkEntity(entity, TestRecordDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * An id of zero or below marks a new record, so save inserts it instead of updating.
	 */
	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((TestRecordDTO) checkEntity(entity, TestRecordDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((TestRecordDTO) checkEntity(entity, TestRecordDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		TestRecordDTO dto = (TestRecordDTO) checkEntity(entity, TestRecordDTO.class);
		try {
			// Grade properties are stored as their text, or as NULL when absent. The return value
			// is 21, the next free index.
			return setParams(stmt, 1, new Object[] { dto.getUserId(), dto.getClassId(), dto.getAssignmentId(), dto.getMode(),
					dto.isActive(), dto.getStart(), dto.getLastAction(), dto.getEdited(), dto.getExpiry(), dto.getDuration(),
					dto.getGradeType(), dto.isPassFail(), dto.getPassingScore(), dto.getExternalData(), dto.isFullyGraded(),
					dto.getGradeProperties() == null ? null : dto.getGradeProperties().getText(), dto.getLastQuestionWorked(),
					dto.getProctor(), dto.getRemoteAddress(), dto.getScore() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			// Java evaluates assignInsertFields first as an argument, so it checks the entity's
			// type before the cast here. It also returns 21, the index of "WHERE id=?".
			return setParam(stmt, assignInsertFields(stmt, entity), ((TestRecordDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		TestRecordDTO dto = new TestRecordDTO();
		try {
			// i walks the columns in select order: id, then the twenty of COLUMNS.
			int i = 1;
			dto.setId(rset.getLong(i++));
			// Only the object id is set on these three DTOs; no other column of the user, class or
			// assignment is read.
			UserDTO user = new UserDTO();
			user.setObjectId(rset.getLong(i++));
			dto.setUser(user);
			ClassDTO classDTO = new ClassDTO();
			classDTO.setObjectId(rset.getLong(i++));
			dto.setClassDTO(classDTO);
			AssignmentDTO assignment = new AssignmentDTO();
			assignment.setObjectId(rset.getLong(i++));
			dto.setAssignment(assignment);
			dto.setMode(rset.getInt(i++));
			dto.setActive(rset.getBoolean(i++));
			dto.setStart(getTimestamp(rset, i++));
			dto.setLastAction(getTimestamp(rset, i++));
			dto.setEdited(getTimestamp(rset, i++));
			dto.setExpiry(getTimestamp(rset, i++));
			// getLong and getInt turn a NULL into 0, so an unset duration, mode, grade type or
			// passing score reads as 0.
			dto.setDuration(rset.getLong(i++));
			dto.setGradeType(rset.getInt(i++));
			dto.setPassFail(rset.getBoolean(i++));
			dto.setPassingScore(rset.getInt(i++));
			dto.setExternalData(rset.getString(i++));
			dto.setFullyGraded(rset.getBoolean(i++));
			String gradeProperties = rset.getString(i++);
			dto.setGradeProperties(gradeProperties == null ? null : new GradeProperties(gradeProperties));
			dto.setLastQuestionWorked(rset.getInt(i++));
			dto.setProctor(rset.getString(i++));
			dto.setRemoteAddress(rset.getString(i++));
			// getDouble also gives 0 for NULL, so wasNull is checked to keep a missing score null
			// rather than 0.0.
			double score = rset.getDouble(i++);
			dto.setScore(rset.wasNull() ? null : Double.valueOf(score));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws DAOException {
		return findListWhere(" WHERE userid=? AND classid=? AND active=false" + NEWEST_FIRST, new Object[] { userId, classId });
	}

	public List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long assignmentId, long classId) throws DAOException {
		return findListWhere(" WHERE userid=? AND assignmentid=? AND classid=? AND active=false" + NEWEST_FIRST,
				new Object[] { userId, assignmentId, classId });
	}

	public TestRecordDTO getLastInactiveByUser(long userId) throws DAOException {
		// LIMIT 1 keeps only the newest inactive record. findOneWhere gives null when the user has
		// none.
		return (TestRecordDTO) findOneWhere(" WHERE userid=? AND active=false" + NEWEST_FIRST + "LIMIT 1", new Object[] { userId });
	}

	public TestRecordDTO findByID(long id) throws DAOException {
		return (TestRecordDTO) findOneWhere(" WHERE id=? ", new Object[] { id });
	}

	public List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws DAOException {
		// Active records come back in id order, unlike the inactive finders.
		return findListWhere(" WHERE userid=? AND classid=? AND active=true ORDER BY id ", new Object[] { userId, classId });
	}

	public TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws DAOException {
		// Active and inactive records both count here; the one with the latest start wins.
		return (TestRecordDTO) findOneWhere(" WHERE userid=?" + NEWEST_FIRST + "LIMIT 1", new Object[] { userId });
	}

	public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException {
		// Returns the number of rows removed. The parameters follow the classid, assignmentid
		// order of the SQL.
		return delete("DELETE FROM testrecord WHERE classid=? AND assignmentid=?", new Object[] { classId, assignmentId });
	}

	public Integer getActiveCountByAssignment(Long assignmentId) throws DAOException {
		// Counts across every class. A null assignmentId binds NULL, and "assignmentid=NULL"
		// matches no row, so the count is 0.
		return getCount("testrecord", " WHERE assignmentid=? AND active=true", new Object[] { assignmentId });
	}

	public Integer getActiveCountByAssignment(Long assignmentId, Long classId) throws DAOException {
		return getCount("testrecord", " WHERE assignmentid=? AND classid=? AND active=true", new Object[] { assignmentId, classId });
	}

	public int getCountByAssignmentInClass(long classId, long assignmentId) throws DAOException {
		return getCount("testrecord", " WHERE classid=? AND assignmentid=?", new Object[] { classId, assignmentId });
	}
}
