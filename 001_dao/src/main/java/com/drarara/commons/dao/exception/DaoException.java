/*
 * Unchecked base exception for DAO errors, so callers need not declare it.
 */
package com.drarara.commons.dao.exception;

public class DaoException extends RuntimeException {

	public DaoException() {
	}

	public DaoException(String pMessage) {
		super(pMessage);
	}

	public DaoException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

}
