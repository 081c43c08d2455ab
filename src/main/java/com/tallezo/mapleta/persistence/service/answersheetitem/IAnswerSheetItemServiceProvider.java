/*
 * Contract for the answer-sheet-item service: deletions by user, assignment or assignment within a
 * class, lookups by test record, question-reference updates, question-bank location queries and
 * completion checks. Every method declares ServiceProviderException as its only checked exception,
 * and AnswerSheetItemServiceProvider implements it by forwarding each call to its DAO.
 */
package com.tallezo.mapleta.persistence.service.answersheetitem;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;

import gateway.Testbank;

import java.util.List;

public interface IAnswerSheetItemServiceProvider extends IBaseServiceProvider {

	public int deleteByUserId(long userId) throws ServiceProviderException;

	/**
	 * Question references can be updated from a Testbank object or, in the other overload, from a
	 * location string.
	 */
	public void updateQuestionRefs(Testbank bank) throws ServiceProviderException;
	
	public List<AnswerSheetItemDTO> findByTestRecordId(long testrecordId) throws ServiceProviderException;

	/**
	 * Parameter order is classId then assignmentId, matching the implementation's DAO call.
	 */
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException;

	public int deleteByAssignment(long assignmentId) throws ServiceProviderException;

	public void updateQuestionRefs(String location) throws ServiceProviderException;

	public List<String> findQBLocationsForClass(String classLocation) throws ServiceProviderException;
	
	public List<String> findAllQBLocations() throws ServiceProviderException;
	
	/**
	 * Overloaded check: by a single test record id here, or by class, assignment and user ids in
	 * the next declaration.
	 */
	public boolean isCOCTestCompleted(long testRecordId) throws ServiceProviderException;
	
	public boolean isCOCTestCompleted(long classId, long assignmentId, long userId) throws ServiceProviderException;
	
}
