package com.drarara.commons.dao;

import java.util.List;

/**
 * 
 * Filter definition that ANDs several filter definitions
 *
 */
public interface IAndFilterDefintion extends IFilterDefinition {

	/**
	 * Filters combined by AND, in the order given.
	 */
	List<? extends IFilterDefinition> getFilters();
}
