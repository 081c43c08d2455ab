/*
 * Maps rows of the answersheetitem table to AnswerSheetItemDTO objects and back through JDBC.
 * setQueries hands four SQL strings to the inherited setters, and the protected methods bind and
 * read columns in the same order those strings list them, so any column change must be made in the
 * query text and in every matching method together. The rest of the methods run their own SQL.
 * They delete items through a subquery on testrecord, rewrite stored topic and question positions
 * into question ids, list distinct testbank locations, and check whether every item of a test
 * record is graded at 1.0 or higher.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;

import gateway.Test;
import gateway.Testbank;
import gateway.Topic;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * DAO Implementation for JDBC of class AnswerSheetItemDTO
 *
 */

public class AnswerSheetItemDAOJdbc extends GenericJdbcDAO implements AnswerSheetItemDAO {
    /**
     * getObjectFromResultSet reads these sixteen columns by position, 1 for id through 16 for
     * wrong.
     */
    private static final String SELECT_QUERY =
        "SELECT id, tblocation, topic, question, questiongroup, questionref, serializedresponse, serializedversion, grade, " + 
        "\"comment\", weighting, questiontype, searchableresponsestring, testrecordid, questionindex, wrong FROM answersheetitem ";
    
    /**
     * The trailing SELECT currval returns the id that the sequence just handed to this insert in
     * the current session; setEntityKey reads it from column 1.
     */
    private static final String INSERT_QUERY =
        "INSERT INTO answersheetitem(tblocation, topic, question, questiongroup, " +
        "questionref, serializedresponse, serializedversion, grade, " +
        "\"comment\", weighting, questiontype, searchableresponsestring, " +
        "testrecordid, questionindex, wrong) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);" +
        "SELECT currval('answersheetitem_id_seq')";
    
    /**
     * Fifteen values come first and the id is the sixteenth placeholder, which is the order
     * assignUpdateFields supplies.
     */
    private static final String UPDATE_QUERY =
        "UPDATE answersheetitem SET tblocation=?, topic=?, question=?, " +
        "questiongroup=?, questionref=?, serializedresponse=?, serializedversion=?, " +
        "grade=?, \"comment\"=?, weighting=?, questiontype=?, searchableresponsestring=?, " +
        "testrecordid=?, questionindex=?, wrong=? where id=?";
    
    private static final String DELETE_QUERY =
        "DELETE FROM answersheetitem where id=?";
    
    
	protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Sets the key value from the specified generated keys ResultSet
     * for the specified object
     * @param o
     * @param rset
     * @throws DAOException
     */
    protected void setEntityKey(Object o, ResultSet rset) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = (AnswerSheetItemDTO) checkEntity(o, AnswerSheetItemDTO.class);
        try {
            // The key comes from the first column of the result, the currval value for inserts.
            answerSheetItem.setId(rset.getLong(1));
        } catch(SQLException sqle) {
            throw new DAOException(sqle);
        }
    }

    /**
     * Returns whether or not the specified object has already
     * been persisted (by checking the object id)
     * @param o
     * @return Boolean
     * @throws DAOException
     */
    protected Boolean isPersistent(Object o) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = (AnswerSheetItemDTO) checkEntity(o, AnswerSheetItemDTO.class);
        // Only a positive id counts as stored; 0 or a negative id reads as a new item.
        if (answerSheetItem.getId() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Assigns the id field of the AnswerSheetItemDTO to the PreparedStatement
     * Returns the next available index in the PreparedStatement
     * @param ps
     * @param o
     * @param startIndex
     * @return next available index of the PreparedStatement
     * @throws DAOException
     */
    protected int assignKeyFields(PreparedStatement ps, Object o,
                                  int startIndex) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = (AnswerSheetItemDTO) checkEntity(o, AnswerSheetItemDTO.class);
        int index = startIndex;
        try {
            // With startIndex 1 the id binds to placeholder 1 and 2 is returned, which fits the
            // single placeholder in DELETE_QUERY.
            setParam(ps, index++, answerSheetItem.getId()); //id
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return index;
    }


    /**
     * Assigns the fields of this Object to the PreparedStatement, minus
     * those returned in assignKeyFields (above)
     * @param ps
     * @param o
     * @return next available index of the PreparedStatement.
     * @throws DAOException
     */
    protected int assignInsertFields(PreparedStatement ps, Object o) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = (AnswerSheetItemDTO) checkEntity(o, AnswerSheetItemDTO.class);
        try {
            // The values fill placeholders 1 to 15 in INSERT_QUERY's column order, and the index
            // after the last one is returned.
            return setParams(ps, 1, new Object[]{
                    answerSheetItem.getTbLoc(),
                    answerSheetItem.getTopic(),
                    answerSheetItem.getQuestion(),
                    answerSheetItem.getQuestionGroup(),
                    answerSheetItem.getQuestionRef(),
                    answerSheetItem.getSerializedResponse(),
                    answerSheetItem.getSerializedVersion(),
                    answerSheetItem.getGrade(),
                    answerSheetItem.getComment(),
                    answerSheetItem.getWeighting(),
                    answerSheetItem.getQuestionType(),
                    answerSheetItem.getSearchableResponseString(),
                    answerSheetItem.getTestRecordId(),
                    answerSheetItem.getQuestionIndex(),
                    answerSheetItem.isWrong()});
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Special assignment for the update method
     * @param ps
     * @param o
     * @return index
     * @throws DAOException
     */
    protected int assignUpdateFields(PreparedStatement ps, Object o) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = (AnswerSheetItemDTO) checkEntity(o, AnswerSheetItemDTO.class);
        try {
            // The same fifteen values as the insert, then the id last to fill "where id=?".
            return setParams(ps, 1, new Object[]{
                    answerSheetItem.getTbLoc(),
                    answerSheetItem.getTopic(),
                    answerSheetItem.getQuestion(),
                    answerSheetItem.getQuestionGroup(),
                    answerSheetItem.getQuestionRef(),
                    answerSheetItem.getSerializedResponse(),
                    answerSheetItem.getSerializedVersion(),
                    answerSheetItem.getGrade(),
                    answerSheetItem.getComment(),
                    answerSheetItem.getWeighting(),
                    answerSheetItem.getQuestionType(),
                    answerSheetItem.getSearchableResponseString(),
                    answerSheetItem.getTestRecordId(),
                    answerSheetItem.getQuestionIndex(),
                    answerSheetItem.isWrong(),
                    answerSheetItem.getId()});
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Builds an object from the ResultSet
     * @param rset
     * @return new AnswerSheetItemDTO contstructed from ResultSet
     * @throws DAOException
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        AnswerSheetItemDTO answerSheetItem = new AnswerSheetItemDTO();
        try {
            // Columns are read by position, so this order must match SELECT_QUERY; under standard
            // JDBC a SQL NULL reads as 0 for the numeric getters and false for getBoolean.
            int index = 1;
            answerSheetItem.setId(rset.getLong(index++));
            answerSheetItem.setTbLoc(rset.getString(index++));
            answerSheetItem.setTopic(rset.getInt(index++));
            answerSheetItem.setQuestion(rset.getLong(index++));
            answerSheetItem.setQuestionGroup(rset.getInt(index++));
            answerSheetItem.setQuestionRef(rset.getInt(index++));
            answerSheetItem.setSerializedResponse(rset.getString(index++));
            answerSheetItem.setSerializedVersion(rset.getString(index++));
            answerSheetItem.setGrade(rset.getDouble(index++));
            answerSheetItem.setComment(rset.getString(index++));
            answerSheetItem.setWeighting(rset.getInt(index++));
            answerSheetItem.setQuestionType(rset.getString(index++));
            answerSheetItem.setSearchableResponseString(rset.getString(index++));
            answerSheetItem.setTestRecordId(rset.getLong(index++));
            answerSheetItem.setQuestionIndex(rset.getInt(index++));
            answerSheetItem.setWrong(rset.getBoolean(index++));
            return answerSheetItem;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Replaces the topic/question indexes of existing answersheet items with the
     * database ids of the questions in the testbank.
     * @param testbank
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public void updateQuestionRefs(Testbank testbank) throws DAOException {
        // Each row is matched by location and by its topic and question position, and those two
        // columns are rewritten. For example, a row at this testbank's location with topic 2 and
        // question 3 gets topic -1 and question set to the database id of question 3 in topic 2.
        String sql = "UPDATE answersheetitem SET " +
                "topic=?, question=? " +
                "WHERE tblocation=? AND topic=? AND question=?";
        PreparedStatement ps = null;

        Session session = JdbcSessionFactory.currentSession();
        try {
            // One prepared statement is reused, rebound and executed once for each question of
            // each topic.
            ps = session.open().prepareStatement(sql);
            Test test = testbank.getTest();
            for(int i = 0; i < test.size(); i++) {
                Topic tp = test.topic(i);
                for(int j = 0; j < tp.size(); j++) {
                    // Parameter order: the new topic and question values first, then the location
                    // and the old topic index i and question index j for the WHERE clause.
                    setParams(ps, 1, new Object[]{
                            -1L, //-1 marks the question as referenced by its database id
                            tp.question(j).getDbId(),
                            testbank.getTestbankLocation(),
                            i,
                            j
                    });
                    ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown as a DAOException, which ends the loop at that
            // question.
            logger.error(e);
            throw new DAOException(e);
        } finally {
            // Runs on success and failure alike, releasing the statement; null is passed because
            // no result set is opened.
            session.close(ps, null);
        }
    }

    public int deleteByUserId(long userId) throws DAOException {
        // Items are found through the user's test records; the testrecord rows themselves are not
        // deleted here.
        String sql = "DELETE FROM answersheetitem " +
                "WHERE testrecordid IN " +
                "(SELECT t.id FROM testrecord t WHERE userid=?)";
        return delete(sql, new Object[]{userId});
    }

    public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException {
        // Only test records matching both the class and the assignment are targeted.
        String sql = "DELETE FROM answersheetitem " +
                "WHERE testrecordid IN " +
                "(SELECT t.id FROM testrecord t WHERE classid=? AND assignmentid=?)";
        return delete(sql, new Object[]{classId, assignmentId});
    }

    public int deleteByAssignment(long assignmentId) throws DAOException {
        // Covers the assignment's test records in every class.
        String sql = "DELETE FROM answersheetitem " +
                "WHERE testrecordid IN " +
                "(SELECT t.id FROM testrecord t WHERE assignmentid=?)";
        return delete(sql, new Object[]{assignmentId});
    }

    public AnswerSheetItemDTO findById(long id) throws DAOException {
        // The WHERE text is appended to SELECT_QUERY.
        return (AnswerSheetItemDTO) findOneWhere(" WHERE id=? ", new Object[]{id});
    }

    public List<AnswerSheetItemDTO> findByTestRecordId(long testRecordId) throws DAOException {
        // Ascending id order returns the items in the order the sequence assigned their ids.
        return findListWhere(" WHERE testrecordid=? ORDER BY id ", new Object[]{testRecordId});
    }

    public void updateQuestionRefs(String tblocation) throws DAOException {
        // A set-based form of the other overload that takes the new question ids from the
        // converter table through PostgreSQL's UPDATE ... FROM join. The converter's tblocation is
        // used as a LIKE pattern, and the topic and question positions must match exactly. Matched
        // rows get topic -1, the same marker the Testbank overload writes.
        String sql = " UPDATE answersheetitem " +
                " SET topic = -1, " +
                " question = c.question_id " +
                " FROM converter c " +
                " WHERE answersheetitem.tblocation like c.tblocation " +
                " AND answersheetitem.topic = c.topic " +
                " AND answersheetitem.question = c.question " +
                " AND answersheetitem.tblocation=?";
        update(sql, new Object[]{tblocation});
    }

    public List<String> findQBLocationsForClass(String classLocation) throws DAOException {
        String sql = "SELECT DISTINCT tblocation " +
                "FROM answersheetitem " +
                "WHERE tblocation like ? " +
                "ORDER BY tblocation";

        // The SQL already holds its WHERE, so the extra clause is empty. For a class location
        // "c12" the pattern is "c12_Local%"; the underscore is a LIKE single-character wildcard,
        // so any one character may stand in that position.
        return selectListWhere(new BaseJdbcDAO.StringDAO(this), sql, "",
                new Object[]{classLocation + "_Local%"});
    }

    public List<String> findAllQBLocations() throws DAOException {
        String sql = " SELECT DISTINCT tblocation " +
                "FROM answersheetitem ";

        // Rows whose location is 'db' are left out, and so are rows with a NULL location, because
        // a comparison with NULL is never true.
        return selectListWhere(new BaseJdbcDAO.StringDAO(this), sql, " WHERE tblocation != 'db' ", new Object[]{});
    }

    /**
     * Determines if all answer sheet items of a test record have a grade of at least 1.0, i.e. passed
     * @param testRecordId
     * @return true if completed, false otherwise
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public boolean isCOCTestCompleted(long testRecordId) throws DAOException {
        // Counts items that are ungraded or graded below 1.0. The test is complete only when that
        // count is zero, so a test record with no items also counts as complete.
        int numIncomplete = getCount("answersheetitem", " WHERE testrecordid=? and (grade IS NULL OR grade < 1.0) ", new Object[]{testRecordId});
        return (numIncomplete == 0) ? true : false;
    }

    public boolean isCOCTestCompleted(long classId, long assignmentId, long userId) throws DAOException {
        String sql =
            "SELECT MAX(id) FROM testrecord " +
            " WHERE classid=? " +
            " AND assignmentid=? " +
            " AND userid=? ";
        // MAX(id) picks the most recently created test record for this user, class and assignment;
        // with no record it reads as 0, and an untaken test is not completed.
        long testRecordId = getInt(sql, new Object[]{classId, assignmentId, userId});
        return testRecordId != 0 && isCOCTestCompleted(testRecordId);
    }
}
