package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.util.List;

/**
 * DAO of the system settings (table system_properties).
 */
public interface SystemPropertyDAO extends GenericDAO {

	/**
	 * The setting of that key, or null.
	 */
	public SystemPropertyDTO findByID(String key) throws DAOException;

	/**
	 * Every setting, ordered by key.
	 */
	public List<SystemPropertyDTO> retrieveProperties() throws DAOException;
}
