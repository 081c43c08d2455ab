/*
 * Declares queries over users' attempts at assignments: inactive and active records of a user by
 * class or assignment, single records by id or by recency, counts per assignment, and deletion of
 * an assignment's records in a class. Each method reports failure as ServiceProviderException;
 * TestRecordServiceProvider implements it over TestRecordDAO.
 */
package com.tallezo.mapleta.persistence.service.testrecord;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import java.util.List;

/**
 * Attempts of users at assignments (table testrecord); inactive records are finished ones.
 */
public interface ITestRecordServiceProvider extends IBaseServiceProvider {

	public List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws ServiceProviderException;

	public List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long assignmentId, long classId) throws ServiceProviderException;

	public TestRecordDTO getLastInactiveByUser(long userId) throws ServiceProviderException;

	public TestRecordDTO findByID(long id) throws ServiceProviderException;

	public List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws ServiceProviderException;

	public TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws ServiceProviderException;

	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException;

	/**
	 * The boxed Long and Integer let a null pass through to and from the DAO.
	 */
	public Integer getActiveCountByAssignment(Long assignmentId) throws ServiceProviderException;

	/**
	 * Same count limited to one class; the assignment id comes first here, unlike the class-first
	 * methods around it.
	 */
	public Integer getActiveCountByAssignment(Long assignmentId, Long classId) throws ServiceProviderException;

	public int getCountByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException;
}
