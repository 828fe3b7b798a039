/*
 * Value object that bundles an optional filter, an optional ordering and an optional page window,
 * so a DAO read method can take them as one argument. It has no setters. DAOQueryUtil and
 * AbstractDAO build new instances rather than changing one. equals and hashCode compare all three
 * parts, with null equal only to null, so queries built from equal parts are interchangeable as
 * map keys.
 */
package com.drarara.commons.dao;

import com.drarara.commons.dao.impl.OrderBy;

public class DAOQuery {
	/**
	 * Shared empty query: filter, order and page criteria are all null.
	 */
	public static final DAOQuery DEFAULT_QUERY = new DAOQuery();

	private IFilterDefinition mFilter;

	private OrderBy mOrderBy;

	private PageCriteria mPageCriteria;

	/**
	 * Private, so outside code cannot call it; this(null) resolves to the single-argument filter
	 * constructor.
	 */
	private DAOQuery() {
		this(null);
	}

	public DAOQuery(IFilterDefinition pFilter) {
		this(pFilter, null, null);
	}

	public DAOQuery(IFilterDefinition pFilter, OrderBy pOrderBy) {
		this(pFilter, pOrderBy, null);
	}

	/**
	 * Any argument may be null, and the references are stored as given.
	 */
	public DAOQuery(IFilterDefinition pFilter, OrderBy pOrderBy, PageCriteria pPageCriteria) {
		mFilter = pFilter;
		mOrderBy = pOrderBy;
		mPageCriteria = pPageCriteria;
	}

	public PageCriteria getPageCriteria() {
		return mPageCriteria;
	}

	public IFilterDefinition getFilter() {
		return mFilter;
	}

	public OrderBy getOrderBy() {
		return mOrderBy;
	}

	/**
	 * Mixes the parts in the same order that equals compares them, and a null part contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mFilter == null) ? 0 : mFilter.hashCode());
		result = prime * result + ((mOrderBy == null) ? 0 : mOrderBy.hashCode());
		result = prime * result + ((mPageCriteria == null) ? 0 : mPageCriteria.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DAOQuery other = (DAOQuery) obj;
		if (mFilter == null) {
			if (other.mFilter != null) {
				return false;
			}
		} else if (!mFilter.equals(other.mFilter)) {
			return false;
		}
		if (mOrderBy == null) {
			if (other.mOrderBy != null) {
				return false;
			}
		} else if (!mOrderBy.equals(other.mOrderBy)) {
			return false;
		}
		if (mPageCriteria == null) {
			if (other.mPageCriteria != null) {
				return false;
			}
		} else if (!mPageCriteria.equals(other.mPageCriteria)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "DAOQuery [mFilter=" + mFilter + ", mPageCriteria=" + mPageCriteria + ", mOrderBy=" + mOrderBy + "]";
	}

}
