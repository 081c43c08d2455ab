/*
 * Reads and changes the membership and order of questions in question groups, stored as rows of
 * questiongroupmap, with results returned as plain Long question ids rather than DTOs. The base
 * class's save and delete-by-key hooks all throw, so rows can only be changed through
 * addQuestionToGroup and removeQuestionFromGroup, which run their own SQL.
 * findQuestionIdsByGroupId uses the select query with a WHERE clause for a group.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The questions of question groups (questiongroupmap rows), in their order; rows are only added and removed.
 */
public class QuestionGroupMapDAOJdbc extends GenericJdbcDAO implements QuestionGroupMapDAO {

	protected void setQueries() {
		// Only questionid is selected, so each result row becomes a Long in
		// getObjectFromResultSet.
		setSelectQuery("SELECT questionid FROM questiongroupmap ");
	}

	/**
	 * No key is copied back because this class never runs the generic insert.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	}

	protected Boolean isPersistent(Object entity) throws DAOException {
		throw new DAOException("use addQuestionToGroup");
	}

	protected int assignKeyFields(PreparedStatement stmt, Object entity, int index) throws DAOException {
		throw new DAOException("use removeQuestionFromGroup");
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("use addQuestionToGroup");
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		throw new DAOException("use addQuestionToGroup");
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		try {
			return Long.valueOf(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Adds the question at the place of an earlier revision of it (same uid) in the group, else at the end.
	 */
	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws DAOException {
		// The orderid is the lowest orderid already used in this group by a question with the same
		// uid as the new one; if there is none, it is the group's highest orderid plus 1, or 1 for
		// an empty group. For example, with orderids 1 to 3 and a match at 2, the new row takes 2;
		// without a match it takes 4. The parameter order of group, question, group, question,
		// group follows the placeholders. The matching older row is kept, and
		// findQuestionIdsByGroupId orders ties by questionid.
		update("INSERT INTO questiongroupmap(groupid, questionid, orderid) SELECT ?, ?, COALESCE("
				+ "(SELECT MIN(m.orderid) FROM questiongroupmap m, question q WHERE m.groupid=? AND m.questionid=q.id"
				+ " AND q.uid=(SELECT uid FROM question WHERE id=?)),"
				+ " (SELECT COALESCE(MAX(orderid), 0) + 1 FROM questiongroupmap WHERE groupid=?))",
				new Object[] { group.getId(), question.getId(), group.getId(), question.getId(), group.getId() });
	}

	public void removeQuestionFromGroup(QuestionDTO question, QuestionGroupDTO group) throws DAOException {
		// Removes only the pair of this group id and question id; other revisions of the question
		// in the group are left in place.
		delete("DELETE FROM questiongroupmap WHERE groupid=? AND questionid=?", new Object[] { group.getId(), question.getId() });
	}

	public List<Long> findQuestionIdsByGroupId(long groupId) throws DAOException {
		return findListWhere(" WHERE groupid=? ORDER BY orderid, questionid ", new Object[] { groupId });
	}
}
