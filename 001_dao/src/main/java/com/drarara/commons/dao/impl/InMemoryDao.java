/*
 * Keeps objects in memory, one list per exact runtime class, and runs insert, delete, update,
 * query and count against those lists by reading and writing properties reflectively by name.
 * Filter definitions become predicates that walk the filter tree again for each object tested.
 * Order definitions become comparators. Primary-key matching uses the PK property mappings that
 * the DAO model returns for the object's class name. Inserts store a new instance filled from the
 * caller's object, and updates copy values onto that stored instance; the Connection argument is
 * never read.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.CurrentDateOffset;
import com.drarara.commons.dao.DAOQuery;
import com.drarara.commons.dao.IAndFilterDefintion;
import com.drarara.commons.dao.IFilterDefinition;
import com.drarara.commons.dao.INotFilterDefinition;
import com.drarara.commons.dao.IOrFilterDefinition;
import com.drarara.commons.dao.IOrderByDefinition;
import com.drarara.commons.dao.IOrderByProp;
import com.drarara.commons.dao.IPropFilterDefinition;
import com.drarara.commons.dao.PageCriteria;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.invocation.InvocationUtils;
import com.drarara.commons.util.lang.ObjectUtils;
import com.drarara.commons.util.predicate.Predicate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * In memory DAO for POJO. Using reflection this DAOs loads, updates etc. in memory.
 */
public class InMemoryDao extends AbstractDAO {

    /**
     * Keyed by the exact runtime class, so an instance of a subclass lands in its own list and a
     * query for the superclass does not see it; a list is created on the first insert of that
     * class.
     */
    private Map<Class<?>, List<Object>> mAllObjects = new HashMap<Class<?>, List<Object>>();
    /**
     * Looked up by fully qualified class name for the PK, insertable and updatable property
     * mappings; it must be set before any insert, update or PK-based delete.
     */
    private IDAOModel mDAOModel;

    /**
     * The returned predicate does no work until it is applied, and compound filters build their
     * child predicates again on every apply call, so each object costs a full walk of the filter
     * tree.
     */
    private Predicate<Object> buildPredicateFilter(final IFilterDefinition pFilter) {
        return new Predicate<Object>() {

            public boolean apply(Object pObject) {

                // Also reached when an AND, OR or NOT holds a null child, which then counts as a
                // match.
                if (pFilter == null) {
                    // No filter
                    return true;
                }
                if (pFilter instanceof IPropFilterDefinition) {
                    IPropFilterDefinition propFilter = (IPropFilterDefinition) pFilter;

                    String propName = propFilter.getPropName();
                    Object propValue = InvocationUtils.getSimpleProperty(pObject, propName);

                    IPropFilterDefinition.Operator op = propFilter.getOperator();
                    Object filterValue = propFilter.getValue();
                    // A date relative to now is taken when the predicate is applied.
                    if (filterValue instanceof CurrentDateOffset) {
                        // The offset is added to the clock at each apply, so an offset of
                        // -86400000 means one day before the moment this object is tested, not one
                        // day before the query was built.
                        filterValue = new Date(System.currentTimeMillis() + ((CurrentDateOffset) filterValue).getTimeOffset());
                    }
                    switch (op) {
                    case EQUALS:
                        // Null-safe equality lets a null property match a null filter value.
                        return ObjectUtils.nullSafeEquals(propValue, filterValue);

                    case NOT_EQUALS:
                        return !ObjectUtils.nullSafeEquals(propValue, filterValue);
                    case GT:
                        // GT, LT, GTE and LTE all take their ordering from
                        // ObjectUtils.defaultCompare on property value first, filter value second.
                        if (ObjectUtils.defaultCompare(propValue, filterValue) > 0) {
                            return true;
                        }
                        return false;
                    case LT:
                        if (ObjectUtils.defaultCompare(propValue, filterValue) < 0) {
                            return true;
                        }
                        return false;
                    case GTE:
                        if (ObjectUtils.defaultCompare(propValue, filterValue) >= 0) {
                            return true;
                        }
                        return false;
                    case LTE:
                        if (ObjectUtils.defaultCompare(propValue, filterValue) <= 0) {
                            return true;
                        }
                        return false;
                    case IN:
                        Collection<Object> values = new ArrayList<Object>();

                        // The filter value must be Iterable or the cast fails here. Its elements
                        // are copied into a list so that contains() uses equals, which means a
                        // null property matches only if the iterable holds a null.
                        for (Object o : (Iterable<?>) filterValue) {
                            values.add(o);
                        }
                        return values.contains(propValue);

                    default:
                        // Any operator not handled above, LIKE included, fails only when the
                        // predicate is applied, not when it is built.
                        throw new RuntimeException("Operator not supported yet " + op);

                    }
                }
                // Stops at the first child that fails, and an AND with no children matches every
                // object.
                if (pFilter instanceof IAndFilterDefintion) {
                    IAndFilterDefintion andFilter = (IAndFilterDefintion) pFilter;

                    List<? extends IFilterDefinition> filters = andFilter.getFilters();
                    for (IFilterDefinition iFilterDefinition : filters) {
                        if (!buildPredicateFilter(iFilterDefinition).apply(pObject)) {
                            return false;
                        }

                    }

                    return true;
                }
                // Stops at the first child that matches, and an OR with no children matches
                // nothing.
                if (pFilter instanceof IOrFilterDefinition) {
                    IOrFilterDefinition orFilter = (IOrFilterDefinition) pFilter;

                    List<? extends IFilterDefinition> filters = orFilter.getFilters();
                    for (IFilterDefinition iFilterDefinition : filters) {
                        if (buildPredicateFilter(iFilterDefinition).apply(pObject)) {
                            return true;
                        }

                    }

                    return false;
                }
                if (pFilter instanceof INotFilterDefinition) {
                    INotFilterDefinition filter = (INotFilterDefinition) pFilter;
                    // A NOT around a null filter matches nothing, because the null filter matches
                    // everything.
                    return !buildPredicateFilter(filter.getFilter()).apply(pObject);
                }

                // Filter types outside these four also fail only when applied.
                throw new RuntimeException("FilterDefinition Not supported " + pFilter);
            }
        };
    }

    /**
     * Properties are compared in list order, and a later property only decides ties left by
     * earlier ones. Descending swaps the operands: with asc("a"), desc("b"), objects (a=1,b=2) and
     * (a=1,b=5) tie on a, then compare 5 against 2, so b=5 sorts first. CompareToBuilder needs the
     * values to be Comparable and puts nulls before non-nulls.
     */
    private Comparator<Object> buildComparator(final IOrderByDefinition pOrderBy) {
        return new Comparator<Object>() {

            public int compare(Object pObj0, Object pObj1) {
                CompareToBuilder compBuilder = new CompareToBuilder();

                List<? extends IOrderByProp> props = pOrderBy.getOrderByProps();

                for (IOrderByProp iOrderByProp : props) {
                    Object val0 = InvocationUtils.getSimpleProperty(pObj0, iOrderByProp.getPropName());
                    Object val1 = InvocationUtils.getSimpleProperty(pObj1, iOrderByProp.getPropName());

                    if (!iOrderByProp.isDescending()) {
                        compBuilder.append(val0, val1);
                    } else {
                        compBuilder.append(val1, val0);
                    }

                }

                return compBuilder.toComparison();
            }
        };

    }

    public InMemoryDao(IDAOModel pDaoModel) {
        super();
        mDAOModel = pDaoModel;

    }

    /**
     * The class mapping is resolved once from the reference object. Two objects match when every
     * PK property is null-safe equal, so a class with no PK mappings matches every stored object.
     */
    private Predicate<Object> primaryKeyPredicate(final Object pReferenceObject) {
        final IDAOClassMapping classMapping = mDAOModel.getClassMapping(pReferenceObject.getClass().getName());
        return new Predicate<Object>() {

            public boolean apply(Object pCurrentObject) {
                // Check if the reference object is = to the current object according to the PK
                List<? extends IDAOPropertyMapping> pkPropMappings = classMapping.getPKPropertyMappings();
                for (IDAOPropertyMapping propMapping : pkPropMappings) {
                    Object currentObjVal = InvocationUtils.getSimpleProperty(pCurrentObject, propMapping.getPropertyName());
                    Object refObjVal = InvocationUtils.getSimpleProperty(pReferenceObject, propMapping.getPropertyName());
                    if (!ObjectUtils.nullSafeEquals(currentObjVal, refObjVal)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Override
    public <T> int insert(Connection pConnection, T pObj) {
        // The PK check is a linear scan of the list for this exact class.
        List<Object> objList = mAllObjects.get(pObj.getClass());
        if (objList != null) {
            Object existingObj = ListUtil.findFirst(objList, primaryKeyPredicate(pObj));
            if (existingObj != null) {
                // A duplicate key is rejected before anything is copied, so the stored list is
                // left unchanged.
                throw new RuntimeException("PK violation");
            }
        } else {
            objList = new ArrayList<Object>();
            // The list is registered before the instance is created, so a class whose
            // instantiation fails is left with an empty list in the map.
            mAllObjects.put(pObj.getClass(), objList);
        }

        Object internalObject;
        try {
            // Requires an accessible no-argument constructor; any reflection failure is rethrown
            // unchecked.
            internalObject = pObj.getClass().newInstance();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        IDAOClassMapping classMapping = mDAOModel.getClassMapping(pObj.getClass().getName());
        List<? extends IDAOPropertyMapping> propMappings = classMapping.getPropertyMappings();
        // Only insertable properties are copied, and the others keep the new instance's defaults.
        // The caller's object is never stored, so later changes to it leave the store as it is.
        for (IDAOPropertyMapping propMapping : propMappings) {
            if (!propMapping.isInsertable()) {

                continue;
            }
            Object srcObjVal = InvocationUtils.getSimpleProperty(pObj, propMapping.getPropertyName());
            InvocationUtils.setSimpleProperty(internalObject, propMapping.getPropertyName(), srcObjVal);

        }

        objList.add(internalObject);
        return 1;
    }

    @Override
    public <T> int delete(Connection pConnection, T pObj) {

        // Removes at most the first object whose PK matches and returns 0 when the class was never
        // inserted or no key matches.
        List<Object> objList = mAllObjects.get(pObj.getClass());
        if (objList == null) {
            return 0;
        }
        // Look for the object existing
        Predicate<Object> pred = primaryKeyPredicate(pObj);
        for (Iterator<Object> iterator = objList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (pred.apply(object)) {
                iterator.remove();
                return 1;
            }
        }

        return 0;
    }

    @Override
    public <T> int delete(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        // A null filter builds a match-all predicate, so it empties the whole list for the class.
        // The return value is the number of objects removed.
        List<Object> objList = mAllObjects.get(pClass);
        if (objList == null) {
            return 0;
        }
        int deleted = 0;

        Predicate<Object> pred = buildPredicateFilter(pFilter);
        for (Iterator<Object> iterator = objList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (pred.apply(object)) {
                deleted++;
                iterator.remove();

            }
        }
        return deleted;
    }

    @Override
    public <T> int update(Connection pConnection, T pObj, IFilterDefinition pAdditionalFilter) {
        // Finds the first stored object with the same PK and returns 0 when there is none.
        List<Object> objList = mAllObjects.get(pObj.getClass());
        if (objList == null) {
            return 0;
        }

        // Look for the object existing
        Predicate<Object> pred = primaryKeyPredicate(pObj);
        for (Iterator<Object> iterator = objList.iterator(); iterator.hasNext();) {
            Object internalObject = iterator.next();
            if (pred.apply(internalObject)) {
                if (pAdditionalFilter != null) {
                    // The additional filter is tested against the stored copy, that is, the values
                    // from before this update. If it fails, nothing is changed and no other object
                    // is tried, which holds because insert keeps PKs unique per class.
                    Predicate<Object> filterPred = buildPredicateFilter(pAdditionalFilter);
                    if (!filterPred.apply(internalObject)) {
                        return 0;
                    }
                }
                // Matching object

                IDAOClassMapping classMapping = mDAOModel.getClassMapping(pObj.getClass().getName());
                List<? extends IDAOPropertyMapping> propMappings = classMapping.getPropertyMappings();
                // Only updatable properties are overwritten, and the others keep their stored
                // values.
                for (IDAOPropertyMapping propMapping : propMappings) {
                    if (!propMapping.isUpdatable()) {

                        continue;
                    }
                    Object srcObjVal = InvocationUtils.getSimpleProperty(pObj, propMapping.getPropertyName());
                    InvocationUtils.setSimpleProperty(internalObject, propMapping.getPropertyName(), srcObjVal);

                }

                // Update Done
                return 1;

            }
        }

        return 0;
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, DAOQuery pQuery) {
        // A null query, or a query with null parts, skips filtering, sorting and paging
        // respectively.
        IFilterDefinition filter = null;
        OrderBy orderBy = null;
        PageCriteria pageCriteria = null;

        if (pQuery != null) {
            filter = pQuery.getFilter();
            orderBy = pQuery.getOrderBy();
            pageCriteria = pQuery.getPageCriteria();

        }
        List<T> objList = (List<T>) mAllObjects.get(pClass);
        if (objList == null) {

            // A class that was never inserted yields an empty list that cannot be modified.
            return Collections.emptyList();
        }
        List<T> filtered = null;
        if (filter != null) {
            filtered = ListUtil.filter(objList, buildPredicateFilter(filter));
        } else {
            // With no filter the result is a new list holding the stored instances themselves, so
            // sorting and paging never reorder the store, but changing a returned object changes
            // the stored one.
            filtered = new ArrayList<T>(objList);
        }
        if (orderBy != null) {
            // Collections.sort is stable, so objects equal on every order property keep their
            // prior relative order.
            Collections.sort(filtered, buildComparator(orderBy));
        }
        if (pageCriteria != null) {
            // The long page bounds are cast to int. With startIndex 20, pageSize 10 and 25
            // matches, endIdx is min(25, 30) = 25 and startIdx is 20, giving 5 objects. The result
            // is a subList view backed by the filtered list.
            int endIdx = Math.min(filtered.size(), (int) (pageCriteria.getStartIndex() + pageCriteria.getPageSize()));
            // A page starting past the end yields an empty list
            int startIdx = Math.min(endIdx, (int) pageCriteria.getStartIndex());
            return filtered.subList(startIdx, endIdx);
        }
        return filtered;
    }

    @Override
    public <T> long countObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {

        // Runs the full query with the filter but no ordering or paging, then counts the resulting
        // list.
        return getObjects(pConnection, pClass, new DAOQuery(pFilter, null, null)).size();
    }

}
