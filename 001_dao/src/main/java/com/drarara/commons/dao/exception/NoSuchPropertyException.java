/*
 * DaoException whose message embeds the missing property name, with no cause attached.
 */
package com.drarara.commons.dao.exception;

public class NoSuchPropertyException extends DaoException {
	private static final long serialVersionUID = 1L;

	public NoSuchPropertyException(String pPropertyName) {
		super("NoSuch Property " +pPropertyName);
	}
}
