package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * DAO of classes (table classes).
 */
public interface ClassDAO extends GenericDAO {

	public List<ClassDTO> findAllClasses() throws DAOException;

	public List<ClassDTO> findActive() throws DAOException;

	public List<ClassDTO> findDeleted() throws DAOException;

	public ClassDTO findByDirName(String directory) throws DAOException;

	public ClassDTO findByID(long id) throws DAOException;

	public List<ClassDTO> findByIDs(Long[] ids) throws DAOException;

	public ClassDTO findClassByName(String className) throws DAOException;

	public List<ClassDTO> findClassesByInstructorId(long instructorId) throws DAOException;

	public List<ClassDTO> findFeatured() throws DAOException;

	public List<ClassDTO> findSelfRegister(String className) throws DAOException;

	public List<ClassDTO> findAllAuthors() throws DAOException;

	public List<ClassDTO> findChildren(Long rootId) throws DAOException;

	public List<ClassDTO> findRoots() throws DAOException;

	/**
	 * Classes matching every condition: exact values, values found anywhere, created after
	 * (dateType 0) or before (1) the date, and the instructors.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Date date, int dateType,
			List<Long> instructorIds) throws DAOException;

	/**
	 * Classes matching every condition: exact values, values found anywhere, at the start or at the
	 * end of the column, and the instructors.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
			Map<String, String> end, List<Long> instructorIds) throws DAOException;
}
