package com.drarara.commons.dao;

import java.util.List;

/**
 * 
 * Filter definition that ORs several filter definitions
 *
 */
public interface IOrFilterDefinition extends IFilterDefinition {

	/**
	 * Filters combined by OR, in the order given.
	 */
	List<? extends IFilterDefinition> getFilters();
}
