package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;

import gateway.Testbank;

import java.util.List;

/**
 * DAO Interface for AnswerSheetItem objects, which contain a student's
 * response for a particular question from a particular test they have taken
 *
 */
public interface AnswerSheetItemDAO extends GenericDAO {

    /**
     * Returns the AnswerSheetItemDTO associated with the specified
     * id
     * @param answerSheetItemId AnswerSheetItem id to search for
     * @return  AnswerSheetItemDTO associated with the specified id,
     *          or null if no such instance exists
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public abstract AnswerSheetItemDTO findById(long answerSheetItemId) throws DAOException;

    /**
     * Find all answerSheetItems associated with the specified TestRecord.
     * @param testRecordId TestRecord ID to search for.
     * @return List of AnswerSheetItemDTOs
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public abstract List<AnswerSheetItemDTO> findByTestRecordId(long testRecordId) throws DAOException;

    /**
     * Handle changes in the question index based on changes to the testbank files.
     * @param tb the testbank used to map the test, topic and question locations.
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException in the event of database error.
     */
    public void updateQuestionRefs(Testbank tb) throws DAOException;

    /**
     * Deletes all AnswerSheetItems associated with the specified user.
     * @param userId The User ID to search for
     * @return int the number of items deleted
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public abstract int deleteByUserId(long userId) throws DAOException;

    /**
     * Deletes all AnswerSheetItems associated with the specified classId and
     * assignmentId
     * @param classId  The class ID to search for
     * @param assignmentId The assignment ID to search for
     * @return int the number of items deleted
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public abstract int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException;

    /**
     * Deletes all AnswerSheetItems associated with the specified
     * assignmentId
     * @param assignmentId The assignment ID to search for
     * @return int the number of items deleted
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public abstract int deleteByAssignment(long assignmentId) throws DAOException;

    /**
     * Rewrites the question references of items stored under the given testbank location, so that
     * each refers to its question by database id. Topic becomes -1 and question becomes that id.
     * Items with no matching mapping are left unchanged.
     */
    public void updateQuestionRefs(String tblocation) throws DAOException;

    /**
     * Query the DB for questions locations associated with a particular class
     * @param classLocation the class location prefix
     * @return locations
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException in the
     * event of database error.
     */
    public abstract List<String> findQBLocationsForClass(String classLocation) throws DAOException;

    /**
     * Query the DB for all questions locations in the system
     * @return locations
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException in the
     * event of database error.
     */
    public abstract List<String> findAllQBLocations() throws DAOException;

    /**
     * Determines if all answer sheet items of a test record have a grade of at least 1.0, i.e. passed
     * @param testRecordId
     * @return true if completed, false otherwise
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    boolean isCOCTestCompleted(long testRecordId) throws DAOException;

    /**
     * Takes the user's test record with the highest id for this assignment in this class. It then
     * applies the same rule as the single-record check: every item must have a non-null grade of
     * at least 1.0.
     */
    boolean isCOCTestCompleted(long classId, long assignmentId, long userId) throws DAOException;
}
