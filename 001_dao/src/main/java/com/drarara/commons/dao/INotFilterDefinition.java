/*
 * Filter definition that wraps one inner filter definition, returned by getFilter.
 */
package com.drarara.commons.dao;

public interface INotFilterDefinition extends IFilterDefinition {

	IFilterDefinition getFilter();
}
