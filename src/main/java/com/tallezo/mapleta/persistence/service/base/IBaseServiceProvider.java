package com.tallezo.mapleta.persistence.service.base;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Parent of every service provider: saves one DTO or a list of them (an insert sets the new id), and deletes.
 */
public interface IBaseServiceProvider {

	public void save(Object dto) throws ServiceProviderException;

	public void delete(Object dto) throws ServiceProviderException;
}
