/*
 * DaoException subtype without message or cause, told apart only by its type.
 */
package com.drarara.commons.dao.exception;

public class DuplicatePropertyException extends DaoException {
	private static final long serialVersionUID = 1L;
}
