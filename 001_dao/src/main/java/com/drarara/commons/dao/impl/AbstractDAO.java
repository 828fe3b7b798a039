/*
 * Partial ISQLDao that routes every list-reading overload into getObjects(Connection, Class,
 * DAOQuery), and the plain update into the filtered update. That query method, countObjects,
 * insert, both deletes and the filtered update are left to subclasses. Single-object lookups reuse
 * the list read with a one-row page.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.DAOQuery;
import com.drarara.commons.dao.IFilterDefinition;
import com.drarara.commons.dao.IOrderByDefinition;
import com.drarara.commons.dao.ISQLDao;
import com.drarara.commons.dao.PageCriteria;

import java.sql.Connection;
import java.util.List;

/**
 * Base DAO that implements the convenience overloads by delegating to the DAOQuery based methods
 */
public abstract class AbstractDAO implements ISQLDao {

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass) {
        return getObjects(pConnection, pClass, null, null);
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        return getObjects(pConnection, pClass, pFilter, null);
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IOrderByDefinition pOrderBy) {
        return getObjects(pConnection, pClass, null, pOrderBy);
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter,
            IOrderByDefinition pOrderBy) {
        // DAOQuery only takes the OrderBy class, so any other IOrderByDefinition implementation
        // fails here with ClassCastException.
        return getObjects(pConnection, pClass, new DAOQuery(pFilter, (OrderBy) pOrderBy, null));
    }

    @Override
    public <T> T getObject(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        return getObject(pConnection, pClass, new DAOQuery(pFilter));
    }

  @Override
  public <T> T getObject(Connection pConnection, Class<T> pClass, DAOQuery pQuery) {
    // Keeps the caller's filter and order but replaces any page criteria with one row from the
    // start, so only the first match is fetched. An empty result returns null, and pQuery must not
    // be null.
    List<T> objects = getObjects(pConnection, pClass,new DAOQuery(pQuery.getFilter(), pQuery.getOrderBy(), new PageCriteria(0,1) ));
    if (objects.size() ==0)
      return null;
    else
        return objects.get(0);
  }

  @Override
    public <T> int update(Connection pConnection, T pObj) {
        // Passes a null filter, leaving row matching to how the filtered update handles null.
        return update(pConnection, pObj, null);
    }

}
