package com.tallezo.mapleta.persistence.service.exception;

/**
 * Failure of a service provider, wrapping the DAOException that caused it.
 */
@SuppressWarnings("serial")
public class ServiceProviderException extends Exception {

	public ServiceProviderException(Throwable cause) {
		super(cause);
	}
}
