/*
 * Maps rows of the question table to QuestionDTO, including the author class and the latest
 * revision as stub DTOs, for the generic JDBC base class. The twenty columns in COLUMNS drive the
 * SELECT, INSERT and UPDATE, so the binding and read orders must follow them. A question's
 * revisions share a uid, and latest_revision points every row in the chain at the newest id;
 * getQuestionIdByUidInClass reads that link and updateRevisions rewrites it.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC mapping of question rows to QuestionDTO; author and latest revision are read as stubs.
 */
public class QuestionDAOJdbc extends GenericJdbcDAO implements QuestionDAO {

	/**
	 * "comment" is double quoted so the database reads it as a column name; the same quoted name
	 * ends up in the insert and update statements.
	 */
	private static final String COLUMNS = "mode, mode_description, name, question_text, algorithm, hint, \"comment\", info, solution, "
			+ "question_private, deleted, uid, question_fields, tags, description, created, last_modified, author, latest_revision, annotation";

	protected void setQueries() {
		setSelectQuery("SELECT id, " + COLUMNS + " FROM question ");
		setInsertQuery("INSERT INTO question(" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('question_id_seq')");
		// The comma replacement gives "mode=?, ..., annotation" and the appended "=?" completes
		// it, so id is the 21st placeholder.
		setUpdateQuery("UPDATE question SET " + COLUMNS.replace(",", "=?,") + "=? WHERE id=?");
		setDeleteQuery("DELETE FROM question WHERE id=?");
	}

	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			((QuestionDTO) checkEntity(entity, QuestionDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		return ((QuestionDTO) checkEntity(entity, QuestionDTO.class)).getId() > 0;
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		try {
			return setParam(stmt, index, ((QuestionDTO) checkEntity(entity, QuestionDTO.class)).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		QuestionDTO dto = (QuestionDTO) checkEntity(entity, QuestionDTO.class);
		try {
			// An author id of zero or below is stored as NULL rather than 0; the latest revision
			// id is bound as the DTO gives it, including null.
			return setParams(stmt, 1, new Object[] { dto.getMode(), dto.getModeDescription(), dto.getName(), dto.getQuestionText(),
					dto.getAlgorithm(), dto.getHint(), dto.getComment(), dto.getInfo(), dto.getSolution(), dto.isQuestionPrivate(),
					dto.isDeleted(), dto.getUid(), dto.getQuestionFields(), dto.getTags(), dto.getDescription(), dto.getCreated(),
					dto.getLastModified(), dto.getAuthorId() > 0 ? Long.valueOf(dto.getAuthorId()) : null,
					dto.getLatestRevisionId(), dto.getAnnotation() });
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		try {
			return setParam(stmt, assignInsertFields(stmt, entity), ((QuestionDTO) entity).getId());
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		QuestionDTO dto = new QuestionDTO();
		try {
			int i = 1;
			dto.setId(rset.getLong(i++));
			dto.setMode(rset.getString(i++));
			dto.setModeDescription(rset.getString(i++));
			dto.setName(rset.getString(i++));
			dto.setQuestionText(rset.getString(i++));
			dto.setAlgorithm(rset.getString(i++));
			dto.setHint(rset.getString(i++));
			dto.setComment(rset.getString(i++));
			dto.setInfo(rset.getString(i++));
			dto.setSolution(rset.getString(i++));
			dto.setQuestionPrivate(rset.getBoolean(i++));
			dto.setDeleted(rset.getBoolean(i++));
			dto.setUid(rset.getString(i++));
			dto.setQuestionFields(rset.getString(i++));
			dto.setTags(rset.getString(i++));
			dto.setDescription(rset.getString(i++));
			dto.setCreated(getTimestamp(rset, i++));
			dto.setLastModified(getTimestamp(rset, i++));
			// Unlike the revision column below, the author is tested with > 0, so both NULL (read
			// as 0) and non-positive ids leave the author unset.
			long author = rset.getLong(i++);
			if (author > 0) {
				ClassDTO classDTO = new ClassDTO();
				classDTO.setObjectId(author);
				dto.setAuthor(classDTO);
			}
			long latest = rset.getLong(i++);
			// wasNull separates a NULL latest_revision from a real id, and only a real id produces
			// a revision stub.
			if (!rset.wasNull()) {
				QuestionDTO revision = new QuestionDTO();
				revision.setObjectId(latest);
				dto.setLatestRevision(revision);
			}
			dto.setAnnotation(rset.getString(i++));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * A question without a uid returns 0 without querying. Otherwise the result is the highest id
	 * among this class's questions with that uid that are the newest in their chain, where
	 * latest_revision is either NULL or equal to the row's own id.
	 */
	public long getQuestionIdByUidInClass(QuestionDTO question, long classId) throws DAOException {
		if (question.getUid() == null) {
			return 0;
		}
		return getInt("SELECT MAX(id) FROM question WHERE uid=? AND author=? AND (latest_revision IS NULL OR latest_revision = id)",
				new Object[] { question.getUid(), classId });
	}

	public QuestionDTO getQuestion(long id) throws DAOException {
		return (QuestionDTO) findOneWhere(" WHERE id=? ", new Object[] { id });
	}

	public void saveQuestion(QuestionDTO question) throws DAOException {
		save(question);
	}

	/**
	 * previous is the old question's chain head, or its own id when it has none. For example, old
	 * id 10 with no latest revision and new id 15: rows 10 and 15, and every row whose
	 * latest_revision is 10, are set to 15, so the whole chain, including row 15 itself, points at
	 * the new revision.
	 */
	public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO latest) throws DAOException {
		Long oldLatest = oldQuestion.getLatestRevisionId();
		long previous = (oldLatest == null) ? oldQuestion.getId() : oldLatest.longValue();
		update("UPDATE question SET latest_revision=? WHERE id IN (?, ?, ?) OR latest_revision IN (?, ?)",
				new Object[] { latest.getId(), oldQuestion.getId(), previous, latest.getId(), oldQuestion.getId(), previous });
	}
}
