/*
 * Read-only view of how one persistent class maps to a table or to view SQL, with its property
 * mappings, primary-key properties and class indicator column and value.
 */
package com.drarara.commons.dao.metadata;

import com.drarara.commons.dao.exception.NoSuchPropertyException;

import java.util.List;

/**
 * Describes the mapping between a persistent class and a database table
 */

public interface IDAOClassMapping
{
	public String getClassIndicatorColumnName();

	public String getClassIndicatorValue();

	public String getClassName();

	public String getTableName();
	
	public String getViewSQL();

	public List<? extends IDAOPropertyMapping> getPropertyMappings();

	public IDAOPropertyMapping getPropertyMapping(String pPropName) throws NoSuchPropertyException;

	public List<? extends IDAOPropertyMapping> getPKPropertyMappings();

}
