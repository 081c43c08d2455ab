package com.tallezo.mapleta.dao.manager.exception;

/**
 * Failure of a data access object.
 */
@SuppressWarnings("serial")
public class DAOException extends Exception {

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}
}
