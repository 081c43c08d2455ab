/*
 * Maps rows of assignment_policy, keyed by assignment_class_id, to and from AssignmentPolicyDTO on
 * top of GenericJdbcDAO. setQueries registers the four SQL constants. The assign* methods bind DTO
 * fields to placeholders in the order those constants list their columns. getObjectFromResultSet
 * reads the columns back by position in SELECT order, so adding a column means changing all four
 * lists together. The key comes from the DTO itself, and setEntityKey is empty, so nothing is read
 * back after an insert. The remaining public methods build their own SQL for deleting, finding by
 * id and changing visibility.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentPolicyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AssignmentPolicyDAOJdbc extends GenericJdbcDAO implements AssignmentPolicyDAO {
    /**
     * The 37 columns here are read by position in getObjectFromResultSet, so their order must not
     * change on its own; for example, "mode" is column 11 and is read as the eleventh value.
     */
    private static final String SELECT_QUERY = "SELECT assignment_class_id, questions_scrambled, header_text, exit_text, pass_feedback, fail_feedback, email_notified, email, show_final_grade_feedback, no_final_grade_feedback, \"mode\", visible, passing_score, time_limit, questions_per_page, printable, start_authorization_required, reworkable, start_time, end_time, force_grade, insession_comment, insession_answer, insession_grade, insession_hints, final_comment, final_answer, final_grade, final_feedback_delayed, final_feedback_date, final_pass_fail, use_lockdown, lockdown_calculator, show_current_grade, allow_resubmit_question, ip_restrictions, targeted  FROM assignment_policy";
    /**
     * The 37 placeholders take values in the order assignInsertFields lists them, and that order
     * matches this column list one for one.
     */
    private static final String INSERT_QUERY = "INSERT INTO assignment_policy(assignment_class_id, questions_scrambled, header_text, exit_text, pass_feedback, fail_feedback, email_notified, email, show_final_grade_feedback, no_final_grade_feedback, \"mode\", visible, passing_score, time_limit, questions_per_page, printable, start_authorization_required, reworkable, start_time, end_time, force_grade, insession_comment, insession_answer, insession_grade, insession_hints, final_comment, final_answer, final_grade, final_feedback_delayed, final_feedback_date, final_pass_fail, use_lockdown, lockdown_calculator, show_current_grade, allow_resubmit_question, ip_restrictions, targeted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * There are 38 placeholders: 37 SET values and then the key in the WHERE clause.
     * assignUpdateFields supplies assignmentClassId twice, first for the column and last for the
     * match. Because the WHERE clause uses the DTO's current id, an update can only rewrite the
     * row that already has that id; it cannot move a policy to a different assignment_class_id.
     */
    private static final String UPDATE_QUERY = "UPDATE assignment_policy SET assignment_class_id=?, questions_scrambled=?, header_text=?, exit_text=?, pass_feedback=?, fail_feedback=?, email_notified=?, email=?, show_final_grade_feedback=?, no_final_grade_feedback=?, \"mode\"=?, visible=?, passing_score=?, time_limit=?, questions_per_page=?, printable=?, start_authorization_required=?, reworkable=?, start_time=?, end_time=?, force_grade=?, insession_comment=?, insession_answer=?, insession_grade=?, insession_hints=?, final_comment=?, final_answer=?, final_grade=?, final_feedback_delayed=?, final_feedback_date=?, final_pass_fail=?, use_lockdown=?, lockdown_calculator=?, show_current_grade=?, allow_resubmit_question=?, ip_restrictions=?, targeted=? WHERE assignment_class_id=?";
    private static final String DELETE_QUERY = "DELETE FROM assignment_policy WHERE assignment_class_id=?";

    /**
     * Implementation of GenericJdbcDAO.setQueries.
     */
    protected void setQueries() {
        // Hands each SQL constant to the base class, which keeps them for its generic select,
        // insert, update and delete calls.
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Implementation of GenericJdbcDAO.setEntityKey.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Implementation of GenericJdbcDAO.isPersistent.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        // Returns null rather than TRUE or FALSE. Here the key is set by the caller, so a nonzero
        // assignment_class_id alone does not show whether a row is already stored.
        return null;
    }

    /**
     * Implementation of GenericJdbcDAO.assignKeyFields.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        // checkEntity's result is cast to the DTO type before any field is read, so the entity
        // must be an AssignmentPolicyDTO.
        AssignmentPolicyDTO dto = (AssignmentPolicyDTO) checkEntity(entity, AssignmentPolicyDTO.class);
        try {
            // Binds only the key, starting at the index the caller passes, so the caller can place
            // it after any other parameters; setParams' int result goes straight back to the
            // caller.
            return setParams(stmt, parameterIndex,
                new Object[] { new Long(dto.getAssignmentClassId()) });
        }
        catch (Exception e) {
            // Any failure while binding, including a JDBC error, reaches callers as a
            // DAOException.
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.assignInsertFields.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        AssignmentPolicyDTO dto = (AssignmentPolicyDTO) checkEntity(entity, AssignmentPolicyDTO.class);
        try {
            // Primitives are boxed so setParams receives objects; booleans become Boolean, int
            // codes become Integer and the id becomes Long. Strings and the three time values pass
            // through as they are and may be null.
            return setParams(stmt, 1, new Object[] {
                new Long(dto.getAssignmentClassId()),
                Boolean.valueOf(dto.isQuestionsScrambled()),
                dto.getHeaderText(),
                dto.getExitText(),
                dto.getPassFeedback(),
                dto.getFailFeedback(),
                Boolean.valueOf(dto.isEmailNotified()),
                dto.getEmail(),
                dto.getShowFinalGradeFeedback(),
                dto.getNoFinalGradeFeedback(),
                new Integer(dto.getMode()),
                Boolean.valueOf(dto.isVisible()),
                new Integer(dto.getPassingScore()),
                new Integer(dto.getTimeLimit()),
                new Integer(dto.getQuestionsPerPage()),
                Boolean.valueOf(dto.isPrintable()),
                Boolean.valueOf(dto.isStartAuthorizationRequired()),
                Boolean.valueOf(dto.isReworkable()),
                dto.getStartTime(),
                dto.getEndTime(),
                Boolean.valueOf(dto.isForceGrade()),
                new Integer(dto.getInsessionComment()),
                new Integer(dto.getInsessionAnswer()),
                Boolean.valueOf(dto.isInsessionGrade()),
                Boolean.valueOf(dto.isInsessionHints()),
                new Integer(dto.getFinalComment()),
                new Integer(dto.getFinalAnswer()),
                Boolean.valueOf(dto.isFinalGrade()),
                Boolean.valueOf(dto.isFinalFeedbackDelayed()),
                dto.getFinalFeedbackDate(),
                new Integer(dto.getFinalPassFail()),
                Boolean.valueOf(dto.isUseLockdown()),
                new Integer(dto.getLockdownCalculator()),
                Boolean.valueOf(dto.isShowCurrentGrade()),
                Boolean.valueOf(dto.isAllowResubmitQuestion()),
                dto.getIpRestrictions(),
                Boolean.valueOf(dto.isTargeted())
            });
        }
        catch (Exception e) {
            // Any failure while binding is wrapped in DAOException, in the same way as the other
            // hooks.
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.assignUpdateFields.
     */
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        AssignmentPolicyDTO dto = (AssignmentPolicyDTO) checkEntity(entity, AssignmentPolicyDTO.class);
        try {
            // The list is the insert list plus a final Long for the WHERE key, giving 38 values in
            // all.
            return setParams(stmt, 1, new Object[] {
                new Long(dto.getAssignmentClassId()),
                Boolean.valueOf(dto.isQuestionsScrambled()),
                dto.getHeaderText(),
                dto.getExitText(),
                dto.getPassFeedback(),
                dto.getFailFeedback(),
                Boolean.valueOf(dto.isEmailNotified()),
                dto.getEmail(),
                dto.getShowFinalGradeFeedback(),
                dto.getNoFinalGradeFeedback(),
                new Integer(dto.getMode()),
                Boolean.valueOf(dto.isVisible()),
                new Integer(dto.getPassingScore()),
                new Integer(dto.getTimeLimit()),
                new Integer(dto.getQuestionsPerPage()),
                Boolean.valueOf(dto.isPrintable()),
                Boolean.valueOf(dto.isStartAuthorizationRequired()),
                Boolean.valueOf(dto.isReworkable()),
                dto.getStartTime(),
                dto.getEndTime(),
                Boolean.valueOf(dto.isForceGrade()),
                new Integer(dto.getInsessionComment()),
                new Integer(dto.getInsessionAnswer()),
                Boolean.valueOf(dto.isInsessionGrade()),
                Boolean.valueOf(dto.isInsessionHints()),
                new Integer(dto.getFinalComment()),
                new Integer(dto.getFinalAnswer()),
                Boolean.valueOf(dto.isFinalGrade()),
                Boolean.valueOf(dto.isFinalFeedbackDelayed()),
                dto.getFinalFeedbackDate(),
                new Integer(dto.getFinalPassFail()),
                Boolean.valueOf(dto.isUseLockdown()),
                new Integer(dto.getLockdownCalculator()),
                Boolean.valueOf(dto.isShowCurrentGrade()),
                Boolean.valueOf(dto.isAllowResubmitQuestion()),
                dto.getIpRestrictions(),
                Boolean.valueOf(dto.isTargeted()),
                new Long(dto.getAssignmentClassId())
            });
        }
        catch (Exception e) {
            // Binding errors are wrapped in DAOException here too.
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.getObjectFromResultSet.
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        AssignmentPolicyDTO dto = new AssignmentPolicyDTO();

        try {
            // Counts through the columns from 1 in SELECT_QUERY order. Each getter uses the
            // current index and then moves it on by one, so after the last getter it stands at 38.
            int columnIndex = 1;
            // The first column is the key, assignment_class_id.
            dto.setAssignmentClassId(rset.getLong(columnIndex++));
            // Under JDBC rules, a SQL NULL in a boolean column is read as false and in an int
            // column as 0, so the DTO cannot tell NULL from false or 0; string columns keep null.
            dto.setQuestionsScrambled(rset.getBoolean(columnIndex++));
            dto.setHeaderText(rset.getString(columnIndex++));
            dto.setExitText(rset.getString(columnIndex++));
            dto.setPassFeedback(rset.getString(columnIndex++));
            dto.setFailFeedback(rset.getString(columnIndex++));
            dto.setEmailNotified(rset.getBoolean(columnIndex++));
            dto.setEmail(rset.getString(columnIndex++));
            dto.setShowFinalGradeFeedback(rset.getString(columnIndex++));
            dto.setNoFinalGradeFeedback(rset.getString(columnIndex++));
            dto.setMode(rset.getInt(columnIndex++));
            dto.setVisible(rset.getBoolean(columnIndex++));
            dto.setPassingScore(rset.getInt(columnIndex++));
            dto.setTimeLimit(rset.getInt(columnIndex++));
            dto.setQuestionsPerPage(rset.getInt(columnIndex++));
            dto.setPrintable(rset.getBoolean(columnIndex++));
            dto.setStartAuthorizationRequired(rset.getBoolean(columnIndex++));
            dto.setReworkable(rset.getBoolean(columnIndex++));
            // Timestamps go through the base-class getTimestamp helper rather than rset directly,
            // for start_time, end_time and final_feedback_date.
            dto.setStartTime(getTimestamp(rset, columnIndex++));
            dto.setEndTime(getTimestamp(rset, columnIndex++));
            dto.setForceGrade(rset.getBoolean(columnIndex++));
            dto.setInsessionComment(rset.getInt(columnIndex++));
            dto.setInsessionAnswer(rset.getInt(columnIndex++));
            dto.setInsessionGrade(rset.getBoolean(columnIndex++));
            dto.setInsessionHints(rset.getBoolean(columnIndex++));
            dto.setFinalComment(rset.getInt(columnIndex++));
            dto.setFinalAnswer(rset.getInt(columnIndex++));
            dto.setFinalGrade(rset.getBoolean(columnIndex++));
            dto.setFinalFeedbackDelayed(rset.getBoolean(columnIndex++));
            dto.setFinalFeedbackDate(getTimestamp(rset, columnIndex++));
            dto.setFinalPassFail(rset.getInt(columnIndex++));
            dto.setUseLockdown(rset.getBoolean(columnIndex++));
            dto.setLockdownCalculator(rset.getInt(columnIndex++));
            dto.setShowCurrentGrade(rset.getBoolean(columnIndex++));
            dto.setAllowResubmitQuestion(rset.getBoolean(columnIndex++));
            dto.setIpRestrictions(rset.getString(columnIndex++));
            dto.setTargeted(rset.getBoolean(columnIndex++));
        }
        catch (Exception e) {
            // Any read error, such as a column type mismatch, aborts the mapping and is rethrown
            // as DAOException, so no half-filled DTO is returned.
            throw new DAOException(e);
        }
        return dto;
    }

    public void deleteRecordByAssignmentClassId(long assignmentClassId) throws DAOException {
        // Same SQL as DELETE_QUERY, but here the id is bound directly rather than through
        // assignKeyFields, so no DTO is needed.
        String queryString = "DELETE FROM assignment_policy WHERE assignment_class_id=?";
        delete(queryString, new Object[] { new Long(assignmentClassId) });
    }

    public AssignmentPolicyDTO findById(long assignmentClassId) throws DAOException {
        // Passes only the WHERE fragment and the boxed id, and casts the single result to the DTO.
        return (AssignmentPolicyDTO) findOneWhere(" WHERE assignment_class_id=? ",
            new Object[] { new Long(assignmentClassId) });
    }

    public void updateVisibility(Long assignmentClassId, boolean visible) throws DAOException {
        // Only the visible column changes. assignmentClassId is a Long, so it is bound as given,
        // without boxing.
        update(" UPDATE assignment_policy SET visible=? WHERE assignment_class_id=? ",
            new Object[] { Boolean.valueOf(visible),
                assignmentClassId });
    }
}
