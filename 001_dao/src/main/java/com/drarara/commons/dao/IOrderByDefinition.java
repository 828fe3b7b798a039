/*
 * Ordering read as a list of sort entries, which DAOQueryUtil walks in list order.
 */
package com.drarara.commons.dao;

import java.util.List;

/**
 *
 * Order by definition
 */
public interface IOrderByDefinition {

	List<? extends IOrderByProp> getOrderByProps();

}
