/*
 * Service-layer wrapper over an AnswerSheetItemDAO that forwards answer-sheet-item lookups,
 * deletions, question-reference updates, question-bank location queries and completion checks.
 * Each public method makes exactly one DAO call and rethrows any DAOException as a
 * ServiceProviderException wrapping it, so callers handle a single checked exception type. The
 * typed dao field is written only by setDAO, which casts the GenericDAO it receives, and dao()
 * hands that same field back typed as GenericDAO.
 */
package com.tallezo.mapleta.persistence.service.answersheetitem;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;

import gateway.Testbank;

import java.util.List;

public class AnswerSheetItemServiceProvider extends BaseServiceProvider 
	implements IAnswerSheetItemServiceProvider
{

	/**
	 * The DAO to use.
	 */
	AnswerSheetItemDAO dao;
	
	
	/**
	 * Passes the DAO to the base constructor; this constructor does not itself assign the typed
	 * field, which only setDAO writes.
	 */
	public AnswerSheetItemServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	/**
	 * The cast throws ClassCastException for any GenericDAO that is not an AnswerSheetItemDAO, so
	 * only that DAO type can back this provider.
	 */
	protected void setDAO(GenericDAO dao) {
		this.dao = (AnswerSheetItemDAO) dao;
	}
	
	/**
	 * Returns the count reported by the DAO unchanged; a DAO failure surfaces as a
	 * ServiceProviderException wrapping the DAOException, with nothing logged here.
	 */
	public int deleteByUserId(long userId) throws ServiceProviderException {
		try {
			return dao.deleteByUserId(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		
	}

	/**
	 * Overload keyed by a Testbank object; the String overload further down does its update by
	 * location instead.
	 */
	public void updateQuestionRefs(Testbank bank) throws ServiceProviderException {
		try {
			dao.updateQuestionRefs(bank);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public AnswerSheetItemDTO findById(long id) throws ServiceProviderException {
		try {
			return dao.findById(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<AnswerSheetItemDTO> findByTestRecordId(long testrecordId) throws ServiceProviderException {
		try {
			return dao.findByTestRecordId(testrecordId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Forwards the ids in the order classId, assignmentId; swapping them would still compile but
	 * would pass the DAO the wrong ids.
	 */
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.deleteByAssignmentInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public int deleteByAssignment(long assignmentId) throws ServiceProviderException {
		try {
			return dao.deleteByAssignment(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void updateQuestionRefs(String location) throws ServiceProviderException {
		try {
			dao.updateQuestionRefs(location);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Returns the DAO's list as is, with no copying, filtering or null handling in this layer.
	 */
	public List<String> findQBLocationsForClass(String classLocation) throws ServiceProviderException {
		try {
			return dao.findQBLocationsForClass(classLocation);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<String> findAllQBLocations() throws ServiceProviderException {
		try {
			return dao.findAllQBLocations();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider#isCOCTestCompleted(long)
	 */
	public boolean isCOCTestCompleted(long testRecordId) throws ServiceProviderException {
		try {
			return dao.isCOCTestCompleted(testRecordId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider#isCOCTestCompleted(long, long, long)
	 */
	public boolean isCOCTestCompleted(long classId, long assignmentId, long userId) throws ServiceProviderException {
		// Same completion check as the single-id overload, but identified by class, assignment and
		// user ids, passed through in that order.
		try {
			return dao.isCOCTestCompleted(classId, assignmentId, userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
}
