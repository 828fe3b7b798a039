/*
 * Unchecked exception whose message names the key value that collided in an IndexedList.
 */
package com.drarara.commons.util.collections;

public class DuplicateKeyValue extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DuplicateKeyValue(Object pIdxValue) {
		super("Duplicate Map Key Value "+pIdxValue);
	}

}
