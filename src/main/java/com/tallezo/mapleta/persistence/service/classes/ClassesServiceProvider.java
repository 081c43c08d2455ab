/*
 * Service-layer wrapper over a ClassDAO for saving, searching and listing classes. Most methods
 * forward one DAO call and rethrow DAOException as ServiceProviderException;
 * persistClassDefinition, persistClassDTO and findAll also log the error first.
 * persistClassDefinition carries the extra logic: it reads the current instructor from the
 * user-roles service, saves the class, then, when asked, grants the class's instructor the
 * INSTRUCTOR role and removes a previous instructor whose id differs. The typed dao field is set
 * through setDAO and returned by dao().
 */
package com.tallezo.mapleta.persistence.service.classes;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ClassDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;

import gateway.ClassConf;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClassesServiceProvider extends BaseServiceProvider implements IClassesServiceProvider {

	private ClassDAO dao;


	/**
	 * Passes the DAO to the base constructor; the typed field is assigned only in setDAO.
	 */
	public ClassesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	/**
	 * The cast throws ClassCastException for any GenericDAO that is not a ClassDAO.
	 */
	protected void setDAO(GenericDAO dao) {
		this.dao = (ClassDAO) dao;
	}

	/**
	 * Delegates with a null external role, so callers without one get the same save and role
	 * handling.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor)
	throws ServiceProviderException, ClassConf.AssignmentSaveException {
		this.persistClassDefinition(cc, grantInstructor, null);
	}

	public void persistClassDefinition(ClassConf cc, boolean grantInstructor, String external_role)
	throws ServiceProviderException, ClassConf.AssignmentSaveException {

		// The id is read from this same DTO again after saving, so if the save fills in the id of
		// a new class, the role calls use that id rather than the one read beforehand.
		ClassDTO cdto = cc.getClassDTO();

		try {
			long classId = cdto.getCid();
            
			// look up the current instructor of the class
			IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();
			// Looked up before the save and before any role change, so the previous instructor is
			// still known; it may be null when none is recorded, and it goes unused when
			// grantInstructor is false.
			UserRolesInClassesDTO userRolesDTO = service.findInstructor(classId);
			
			// save class first (for insert)
			dao.save(cdto);
			
			// setup user_roles_in_class
			classId = cdto.getCid();
			// Example: stored instructor 7 and the DTO now names 9, so user 9 is added as
			// INSTRUCTOR and user 7 is then removed; if the DTO still names 7, only the add runs
			// and nothing is removed.
			if (grantInstructor) {
				Long instructorId = cdto.getInstructorId();
				service.addProfilesToClass(
						new Long[] { instructorId }, classId, Role.INSTRUCTOR, external_role, true);
				if (userRolesDTO != null && userRolesDTO.getUserId() != instructorId.longValue()) {
				    // if instructor is changing, remove old instructor from class
				    service.removeProfileFromClass(userRolesDTO.getUserId(), classId);
				}
			}
		} catch (DAOException e) {
			// Only DAOException is caught and logged here; any other exception leaves the method
			// unchanged.
			logger.error(e);
			throw new ServiceProviderException(e);
		}

	}


	/**
	 * Calls the same DAO method as findAllClasses; the only difference is that this one logs the
	 * failure before wrapping it.
	 */
	public List<ClassDTO> findAll()
	throws ServiceProviderException {
		try {
			return dao.findAllClasses();
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}		
	}

	/**
	 * Saves the DTO alone, without the instructor lookup and role changes done by
	 * persistClassDefinition.
	 */
	public void persistClassDTO(ClassDTO classDTO)
	throws ServiceProviderException {
		try {
			dao.save(classDTO);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}		
	}

	/**
	 * Passes all filters straight through; how the exact, anywhere, date and dateType values are
	 * applied is decided by the DAO.
	 */
	public List<ClassDTO> classSearch(
			Map<String, Object> exact, 
			Map<String, String> anywhere, 
			Date date, 
			int dateType,
			List<Long> instructorIds)
			throws ServiceProviderException {
		try {
			return dao.classSearch(exact, anywhere, date, dateType, instructorIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}		

	}

	/**
	 * Overload taking start and end maps in place of a single date and date type.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact,
			Map<String, String> anywhere, Map<String, String> start,
			Map<String, String> end, List<Long> instructorIds)
			throws ServiceProviderException {
		try {
			return dao.classSearch(exact, anywhere, start, end, instructorIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}		
	}

	public List<ClassDTO> findActive()
			throws ServiceProviderException {
		try {
			return dao.findActive();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Same query as findAll, but a failure is rethrown without being logged.
	 */
	public List<ClassDTO> findAllClasses()
	throws ServiceProviderException {
		try {
			return dao.findAllClasses();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public ClassDTO findByDirName(String directory)
	throws ServiceProviderException {
		try {
			return dao.findByDirName(directory);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public ClassDTO findByID(long id)
	throws ServiceProviderException {
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findByIDs(Long[] id)
	throws ServiceProviderException {
		try {
			return dao.findByIDs(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public ClassDTO findClassByName(String className)
	throws ServiceProviderException {
		try {
			return dao.findClassByName(className);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findClassesByInstructorId(long instructorId)
	throws ServiceProviderException {
		try {
			return dao.findClassesByInstructorId(instructorId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findDeleted()
	throws ServiceProviderException {
		try {
			return dao.findDeleted();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findFeatured()
	throws ServiceProviderException {
		try {
			return dao.findFeatured();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findSelfRegister(String className)
	throws ServiceProviderException {
		try {
			return dao.findSelfRegister(className);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findAllAuthors() throws ServiceProviderException {
		try {
			return dao.findAllAuthors();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}	
	}

	public List<ClassDTO> findChildren(Long rootId)
			throws ServiceProviderException {
		try {
			return dao.findChildren(rootId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Like the other finders, a DAO failure is rethrown as ServiceProviderException without
	 * logging.
	 */
	public List<ClassDTO> findRoots() throws ServiceProviderException {
		try {
			return dao.findRoots();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
