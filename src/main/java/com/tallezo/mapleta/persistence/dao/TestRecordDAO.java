/*
 * Declares queries over attempt records by user, class and assignment. It covers lists of finished
 * attempts, a user's open attempts in a class, and single records by id or by most recent start or
 * finish. It also covers counts of open or all attempts, and bulk deletion for one assignment in
 * one class.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import java.util.List;

/**
 * DAO of attempts of users at assignments (table testrecord); inactive records are finished ones.
 */
public interface TestRecordDAO extends GenericDAO {

	public List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws DAOException;

	public List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long assignmentId, long classId) throws DAOException;

	public TestRecordDTO getLastInactiveByUser(long userId) throws DAOException;

	public TestRecordDTO findByID(long id) throws DAOException;

	public List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws DAOException;

	public TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws DAOException;

	public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException;

	/**
	 * The two overloads differ only by the extra class id; both take boxed Long values and return
	 * a boxed Integer.
	 */
	public Integer getActiveCountByAssignment(Long assignmentId) throws DAOException;

	public Integer getActiveCountByAssignment(Long assignmentId, Long classId) throws DAOException;

	public int getCountByAssignmentInClass(long classId, long assignmentId) throws DAOException;
}
