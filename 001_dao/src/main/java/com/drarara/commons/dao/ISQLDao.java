package com.drarara.commons.dao;

import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface of a simple DAO able to read/write objects directly from the corresponding DB tables.
 */
public interface ISQLDao {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * logger, named after ISQLDao. Unlike the deprecated getObject variant that takes a DAOQuery,
     * the filter-based getObject, getObjects with a DAOQuery, countObjects, insert, delete and
     * update are the entry points left undeprecated.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(ISQLDao.class);

	/**
	 * <p>Lookup for an object by a filter condition</p>
	 * <p>Note: if several objects match the condition the first one will be looked up</p>
	 */
	<T> T getObject(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter);

	/**
	 * <p>Lookup for an object by a query</p>
	 * <p>Multiple objects may match the query but only the first one will be looked up</p>
	 *
	 * @deprecated should not be used, object lookup is done in search methods
	 */

	@Deprecated
	<T> T getObject(Connection pConnection, Class<T> pClass, DAOQuery pQuery);

	/**
	 * Get all the objects for a DAO entities
	 */
	<T> List<T> getObjects(Connection pConnection, Class<T> pClass);

	/**
	 *
	 * Get all the objects for a DAO entities matching a condition
	 *
	 * @deprecated use {@link #getObjects(Connection, Class, DAOQuery)}
	 */
	@Deprecated
	<T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter);

	/**
	 * Get ordered objects for a DAO entities
	 *
	 * @deprecated use {@link #getObjects(Connection, Class, DAOQuery)}
	 */
	@Deprecated
	<T> List<T> getObjects(Connection pConnection, Class<T> pClass, IOrderByDefinition pOrderBy);

	/**
	 * Get ordered objects for a DAO entities matching a condition
	 *
	 * @deprecated use {@link #getObjects(Connection, Class, DAOQuery)}
	 */
	@Deprecated
	<T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter, IOrderByDefinition pOrderBy);

	/**
	 * Get objects for a DAO entities matching a query
	 *
	 */
	<T> List<T> getObjects(Connection pConnection, Class<T> pClass, DAOQuery pQuery);

	/**
	 * Count objects for a DAO entities matching a condition
	 */

	<T> long countObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter);

	/**
	 *
	 *
	 * Insert all coded fields for the POJO will be persisted into the DB on insert
	 */
	<T> int insert(Connection pConnection, T pObj);

	/**
	 *
	 * Delete the data in DB corresponding to this POJO. The key data must be non null
	 *
	 * @return the number object deleted
	 */
	<T> int delete(Connection pConnection, T pObj);

	/**
	 *
	 * Delete the data in DB for the given class matching the filter
	 *
	 * @return the number of object deleted
	 */
	<T> int delete(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter);

	/**
	 *
	 * Update database data with the values declared into the POJO
	 * Properties which are a key (primary, alternate, foreign ) must not be modified or an error will occur
	 * They can only be used for key identification of the modified row.
	 * Except for properties that correspond to a foreign key, the POJO property will override the DB value and must therefore be non
	 * null if the previous value needs to be preserved
	 *
	 * @return the number object updated
	 */
	<T> int update(Connection pConnection, T pObj);



		/**
	 * Update database data complied with the values declared into the POJO on the conditions define in pFilter
	 * Properties which are a key (primary, alternate, foreign ) must not be modified or an error will occur
	 * They can only be used for the filter of modified rows.
	 * Except for properties that correspond to a foreign key, the POJO property will override the DB value and must therefore be non
	 * null if the previous value needs to be preserved and should not be used by the filter
	 * @param pFilter a filter definition on which to update properties
	 *
	 * @return the number object updated
	 */
	<T> int update(Connection pConnection, T pObj, IFilterDefinition pFilter);


}
