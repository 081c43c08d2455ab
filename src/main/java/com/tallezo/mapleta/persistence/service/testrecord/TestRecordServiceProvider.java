/*
 * Serves test-record queries, counts and the class-wide deletion by passing each call to a
 * TestRecordDAO set through setDAO and returning its result unchanged. Every method catches only
 * DAOException and rethrows it as a ServiceProviderException with the cause kept, so runtime
 * exceptions from the DAO reach the caller as they are. Argument order is passed through as
 * declared: some methods take the user or assignment id before the class id, others put the class
 * id first.
 */
package com.tallezo.mapleta.persistence.service.testrecord;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import java.util.List;

/**
 * Service over TestRecordDAO.
 */
public class TestRecordServiceProvider extends BaseServiceProvider implements ITestRecordServiceProvider {

	/**
	 * Read by every method without a null check; it must be set through setDAO before the first
	 * call.
	 */
	TestRecordDAO dao;

	public TestRecordServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// A DAO that is not a TestRecordDAO fails here with ClassCastException.
		this.dao = (TestRecordDAO) dao;
	}

	public List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws ServiceProviderException {
		try {
			return dao.getInactiveByUser(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long assignmentId, long classId) throws ServiceProviderException {
		try {
			// The order here is user, assignment, class; all three are long, so a mix-up still
			// compiles.
			return dao.getInactiveForUserByAssignment(userId, assignmentId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public TestRecordDTO getLastInactiveByUser(long userId) throws ServiceProviderException {
		try {
			return dao.getLastInactiveByUser(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public TestRecordDTO findByID(long id) throws ServiceProviderException {
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws ServiceProviderException {
		try {
			return dao.getActiveByUserInClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws ServiceProviderException {
		try {
			return dao.getMostRecentlyStartedByStudent(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			// The class id comes first here, the reverse of getActiveCountByAssignment.
			return dao.deleteByAssignmentInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public Integer getActiveCountByAssignment(Long assignmentId) throws ServiceProviderException {
		try {
			// No unboxing happens on this path, so a null Integer from the DAO reaches the caller
			// as null.
			return dao.getActiveCountByAssignment(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public Integer getActiveCountByAssignment(Long assignmentId, Long classId) throws ServiceProviderException {
		try {
			return dao.getActiveCountByAssignment(assignmentId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public int getCountByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.getCountByAssignmentInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
