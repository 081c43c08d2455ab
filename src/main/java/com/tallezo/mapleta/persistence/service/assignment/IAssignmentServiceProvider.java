/*
 * Offers only an id lookup beyond the inherited save and delete.
 */
package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

/**
 * Assignment contents (table assignment).
 */
public interface IAssignmentServiceProvider extends IBaseServiceProvider {

	/**
	 * The id is a primitive long, so callers cannot pass null.
	 */
	public AssignmentDTO findByID(long id) throws ServiceProviderException;
}
