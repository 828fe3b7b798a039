/*
 * DaoException subtype with only the implicit constructor, so it carries no message.
 */
package com.drarara.commons.dao.exception;

public class DuplicateClassException extends DaoException {

}
