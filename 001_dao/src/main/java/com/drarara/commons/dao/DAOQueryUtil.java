/*
 * Static helpers that return new DAOQuery and OrderBy values without modifying their inputs. One
 * helper merges a mandatory base filter and a fallback ordering into a caller's query. The other
 * works out a sort direction from a clicked column.
 */
package com.drarara.commons.dao;

import com.drarara.commons.dao.impl.AndFilter;
import com.drarara.commons.dao.impl.OrderBy;
import com.drarara.commons.dao.impl.OrderByProp;

import java.util.ArrayList;
import java.util.List;

public class DAOQueryUtil {

	/**
	 * The caller's sort properties come first and the defaults are appended after them, with no
	 * duplicate check. Example: the query orders by name and the default by id, so the result
	 * orders by name, then id. The base filter is ANDed ahead of the caller's filter, or used
	 * alone when the caller has none. Paging is carried over unchanged, and a null query yields
	 * only the base filter and the default order.
	 */
	public static DAOQuery applyBaseFilter(DAOQuery pQuery, IFilterDefinition pBaseFilter, OrderBy pDefaultOrderBy) {
		IFilterDefinition newFilter = pQuery == null ? null : pQuery.getFilter();
		List<OrderByProp> orderByProp = new ArrayList<>();
		if (pQuery != null && pQuery.getOrderBy() != null) {
			for (IOrderByProp prop : pQuery.getOrderBy().getOrderByProps()) {
				orderByProp.add(new OrderByProp(prop.getPropName(), prop.isDescending()));
			}
		}
		if (pDefaultOrderBy != null) {
			for (IOrderByProp prop : pDefaultOrderBy.getOrderByProps()) {
				orderByProp.add(new OrderByProp(prop.getPropName(), prop.isDescending()));
			}
		}
		OrderBy newOrderBy = null;
		if (!orderByProp.isEmpty()) {
			newOrderBy = new OrderBy(orderByProp.toArray(new OrderByProp[0]));
		}
		PageCriteria newPageCriteria = pQuery == null ? null : pQuery.getPageCriteria();
		if (pBaseFilter != null) {
			if (newFilter == null) {
				newFilter = pBaseFilter;
			} else {
				newFilter = new AndFilter(pBaseFilter, newFilter);
			}
		}
		return new DAOQuery(newFilter, newOrderBy, newPageCriteria);
	}

	/**
	 * Only a current order of exactly one ascending property equal to the clicked one flips it to
	 * descending. Example: name asc plus a click on name gives name desc, and a second click gives
	 * name asc again.
	 */
	public static OrderBy computeClickOrderBy(OrderBy pCurrentOrderBy, String pClickedProperty) {
		boolean switchPropToDesc = false;
		if (pCurrentOrderBy != null && pCurrentOrderBy.getOrderByProps().size() == 1) {
			IOrderByProp prop = pCurrentOrderBy.getOrderByProps().get(0);
			if (prop.getPropName().equals(pClickedProperty) && prop.isDescending() == false) {
				switchPropToDesc = true;
			}
		}
		return new OrderBy(new OrderByProp(pClickedProperty, switchPropToDesc));
	}

}
