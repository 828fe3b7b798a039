package com.drarara.commons.dao.metadata;

import com.drarara.commons.dao.exception.NoSuchClassException;

import java.util.List;

/**
 * Describes the mapping of a set of persistent classes
 */
public interface IDAOModel
{

	public List<? extends IDAOClassMapping> getClassMappings();

	/**
	 * Declared to throw NoSuchClassException for a class name the model does not hold.
	 */
	public IDAOClassMapping getClassMapping(String pClassName) throws NoSuchClassException;

}
