/*
 * Declares the operations on classes: persisting a class configuration or a ClassDTO, many
 * finders, and two search overloads. The persistClassDefinition pair can also throw
 * ClassConf.AssignmentSaveException as well as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.classes;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Classes (table classes) and the enrolment of their instructors.
 */
public interface IClassesServiceProvider extends IBaseServiceProvider {

	/**
	 * Same as the next overload, but without an external_role argument.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor)
			throws ServiceProviderException, ClassConf.AssignmentSaveException;

	/**
	 * Adds an external_role string to the other persistClassDefinition.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor, String external_role)
			throws ServiceProviderException, ClassConf.AssignmentSaveException;

	public List<ClassDTO> findAll() throws ServiceProviderException;

	/**
	 * Takes a ClassDTO, where persistClassDefinition takes a ClassConf.
	 */
	public void persistClassDTO(ClassDTO classDTO) throws ServiceProviderException;

	/**
	 * The exact map has Object values and the anywhere map has String values; this overload
	 * filters by one Date with an int dateType.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Date date, int dateType,
			List<Long> instructorIds) throws ServiceProviderException;

	/**
	 * Here the date limits come as two String maps, start and end, rather than a single Date.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
			Map<String, String> end, List<Long> instructorIds) throws ServiceProviderException;

	public List<ClassDTO> findActive() throws ServiceProviderException;

	public List<ClassDTO> findAllClasses() throws ServiceProviderException;

	public ClassDTO findByDirName(String directory) throws ServiceProviderException;

	public ClassDTO findByID(long id) throws ServiceProviderException;

	/**
	 * Takes an array of ids and returns a list, so one call covers many classes.
	 */
	public List<ClassDTO> findByIDs(Long[] id) throws ServiceProviderException;

	/**
	 * Returns one ClassDTO for a name, unlike findSelfRegister, which returns a list.
	 */
	public ClassDTO findClassByName(String className) throws ServiceProviderException;

	public List<ClassDTO> findClassesByInstructorId(long instructorId) throws ServiceProviderException;

	public List<ClassDTO> findDeleted() throws ServiceProviderException;

	public List<ClassDTO> findFeatured() throws ServiceProviderException;

	public List<ClassDTO> findSelfRegister(String className) throws ServiceProviderException;

	public List<ClassDTO> findAllAuthors() throws ServiceProviderException;

	/**
	 * The root id is a boxed Long, so null can be passed.
	 */
	public List<ClassDTO> findChildren(Long rootId) throws ServiceProviderException;

	public List<ClassDTO> findRoots() throws ServiceProviderException;
}
