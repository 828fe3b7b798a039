package com.drarara.commons.dao;

/**
 * 
 * Hook interface that allows filter definition
 *
 */
public interface IFilterDefinition {

	/**
	 * Redeclared so implementations supply value equality, which DAOQuery.equals relies on.
	 */
	@Override
	boolean equals(Object other);

	@Override
	int hashCode();
}
