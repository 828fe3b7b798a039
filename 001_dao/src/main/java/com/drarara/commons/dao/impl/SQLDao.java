/*
 * Maps Java objects to table rows. Each write or read first looks up the class mapping in a model
 * adapted to the connection's database type. SQLBuilder then turns that mapping, plus any filter,
 * sort or page, into SQL text with ":name" placeholders. The placeholders are filled from object
 * properties converted by ConverterRegistry, and the SQLStmt is run and always closed in a finally
 * block. Every list and single-object read ends in getObjects(Connection, Class, DAOQuery). The
 * model, registry, builder and dialect are set once in init and shared by all calls.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.DAOQuery;
import com.drarara.commons.dao.IFilterDefinition;
import com.drarara.commons.dao.IOrderByDefinition;
import com.drarara.commons.dao.ISQLDao;
import com.drarara.commons.dao.PageCriteria;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.dao.metadata.impl.AdaptedDAOModel;
import com.drarara.commons.sql.ISQLRowMapper;
import com.drarara.commons.sql.SQLResultSet;
import com.drarara.commons.sql.SQLStmt;
import com.drarara.commons.sql.SQLUtils;
import com.drarara.commons.sql.meta.DBMeta;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.sql.meta.SQLDialect;
import com.drarara.commons.util.conversion.ConversionUtils;
import com.drarara.commons.util.invocation.InvocationUtils;
import com.drarara.commons.util.lang.StringUtils;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO implementation based on SQL.
 * 
 */
public class SQLDao implements ISQLDao {

    /**
     * Base model as given; every operation reads mappings through adaptedModel, not through this
     * field directly.
     */
    private IDAOModel mModel;
    /**
     * Converts property values to database values on binding and back on row mapping; built with
     * the class loader given to the constructor.
     */
    private ConverterRegistry mConverterRegistry;
    private SQLBuilder mSQLBuilder;
    /**
     * Passed to every SQLFilter; the pagination SQL comes from the dialect of the connection's
     * DBMeta instead.
     */
    private SQLDialect sqlDialect;

    public SQLDao(IDAOModel pModel, ClassLoader pClassLoader, SQLDialect dialect) {
        init(pModel, pClassLoader, dialect);
    }

    public SQLDao(IDAOModel pModel, SQLDialect dialect) {
        // getClass() is the runtime class, so a subclass instance uses the class loader that
        // loaded that subclass.
        init(pModel, getClass().getClassLoader(), dialect);
    }

    private void init(IDAOModel pModel, ClassLoader pClassLoader, SQLDialect dialect) {
        this.mModel = pModel;
        this.mConverterRegistry = new ConverterRegistry(pClassLoader);
        this.mSQLBuilder = new SQLBuilder();
        this.sqlDialect = dialect;
    }

    @Override
    public <T> int delete(Connection pConnection, T pObj) {
        int nbRows = 0;
        // The mapping is keyed by the runtime class name of pObj, so a subclass instance needs a
        // mapping of its own.
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pObj.getClass().getName());
        String sql = mSQLBuilder.getDeleteByKeySQL(classMapping);
        SQLStmt stmt = new SQLStmt(pConnection, sql);
        try {
            for (IDAOPropertyMapping pm : classMapping.getPKPropertyMappings()) {
                // The parameter name is the bare column name, which matches the ":column"
                // placeholders getDeleteByKeySQL writes for each primary key column.
                stmt.setParamValue(pm.getColumnName(), mConverterRegistry.convertToDB(pm, InvocationUtils.getSimpleProperty(pObj, pm.getPropertyName())));
            }
            // Executes the update
            nbRows = stmt.executeUpdate();
        } finally {
            // Closing in finally releases the statement even when reading a property, converting a
            // value or executing throws.
            stmt.close();
        }
        return nbRows;
    }

    @Override
    public <T> T getObject(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        return getObject(pConnection, pClass, new DAOQuery(pFilter));
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass) {
        // A null query means no filter, no sort and no paging in getObjects below.
        return getObjects(pConnection, pClass, (DAOQuery) null);
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        return getObjects(pConnection, pClass, new DAOQuery(pFilter));
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IOrderByDefinition pOrderBy) {
        // The cast requires pOrderBy to be an OrderBy instance; any other implementation fails
        // with ClassCastException.
        return getObjects(pConnection, pClass, new DAOQuery(null, (OrderBy) pOrderBy));
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter, IOrderByDefinition pOrderBy) {
        return getObjects(pConnection, pClass, new DAOQuery(pFilter, (OrderBy) pOrderBy));
    }

    @Override
    public <T> int insert(Connection pConnection, T pObj) {
        int nbRows = 0;
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pObj.getClass().getName());
        String sql = mSQLBuilder.getInsertSQL(classMapping);
        SQLStmt stmt = new SQLStmt(pConnection, sql);
        try {
            for (IDAOPropertyMapping pm : classMapping.getPropertyMappings()) {
                // Uses the same insertable test as getInsertSQL, so every placeholder in the
                // insert gets a value; the class indicator value is written into the SQL as a
                // literal and needs no binding.
                if (pm.isInsertable()) {
                    // Unlike update and delete, this call also passes the mapping's JDBC type for
                    // each value.
                    stmt.setParamValue(pm.getColumnName(), mConverterRegistry.convertToDB(pm, InvocationUtils.getSimpleProperty(pObj, pm
                            .getPropertyName())), pm.getJdbcPropertyType());
                }
            }
            // Executes the insert
            nbRows = stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        return nbRows;
    }

    @Override
    public <T> int update(Connection pConnection, T pObj) {
        // The cast picks the three-argument overload; a null filter gives an update keyed only by
        // the primary key.
        return update(pConnection, pObj, (IFilterDefinition) null);
    }

    @Override
    public <T> int update(final Connection pConnection, final T pObj, final IFilterDefinition pAdditionalFilter) {

        int nbRows = 0;
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pObj.getClass().getName());
        SQLFilter sqlFilter = null;
        Map<String, Object> filterBindings = null;
        if (pAdditionalFilter != null) {
            // The SQL clause and its bindings are both taken from this one SQLFilter, so
            // placeholder names and bound keys stay in step.
            sqlFilter = new SQLFilter(pAdditionalFilter, classMapping, mConverterRegistry, this.sqlDialect);
            filterBindings = sqlFilter.getSQLBindings();
        }
        String sql = mSQLBuilder.getUpdateSQL(classMapping, sqlFilter);
        SQLStmt stmt = new SQLStmt(pConnection, sql);
        try {
            // Sets the primary key values
            for (IDAOPropertyMapping pm : classMapping.getPKPropertyMappings()) {
                // Primary key values fill the "col = :col" terms of the where clause.
                stmt.setParamValue(pm.getColumnName(), mConverterRegistry.convertToDB(pm, InvocationUtils.getSimpleProperty(pObj, pm.getPropertyName())));
            }
            // Sets the filter values
            if (filterBindings != null) {
                // Filter values are bound as given, already converted by SQLFilter.
                for (Map.Entry<String, Object> entry : filterBindings.entrySet()) {
                    stmt.setParamValue(entry.getKey(), entry.getValue());
                }
            }
            // Sets the actual data values
            for (IDAOPropertyMapping pm : classMapping.getPropertyMappings()) {
                if (pm.isUpdatable()) {
                    // Uses the same updatable test as getUpdateSQL, so each "col = :col" term in
                    // the set clause gets a value.
                    stmt.setParamValue(pm.getColumnName(), mConverterRegistry.convertToDB(pm, InvocationUtils.getSimpleProperty(pObj, pm.getPropertyName())));
                }
            }
            // Executes the update
            nbRows = stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        return nbRows;
    }

    /**
     * Helper method that actually executes the specified SQL statement and converts results into the specified class.
     * 
     * @param pConnection the connection
     * @param pClass the target class
     * @param pClassMapping the class mapping
     * @param pSQL the select statement
     * @param pAdditionalBindings the bind values
     * @return the resulting list of pClass objects.
     */
    private <T> List<T> execSelectStatement(Connection pConnection, Class<T> pClass, IDAOClassMapping pClassMapping, String pSQL,
            Map<String, Object> pAdditionalBindings) {
        SQLStmt stmt = new SQLStmt(pConnection, pSQL);
        List<T> children;
        if (LOGGER.isTraceEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Execute SQL query:\n");
            builder.append(pSQL);
            builder.append("\nBindings: {");
            // Keys are sorted only so the trace output has a stable order.
            ArrayList<String> keys = new ArrayList<String>(pAdditionalBindings.keySet());
            Collections.sort(keys);
            builder.append(StringUtils.join(keys, ", ", (key) -> {
                // We take special care with raw used as PK and displayed in
                // hex.
                Object v = pAdditionalBindings.get(key);
                // On Oracle a 16-byte array bound value is logged as a UUID, not as raw bytes.
                if (DBMeta.getMeta(pConnection).getDBType() == DBType.ORACLE) {
                    if (v instanceof byte[]) {
                        if (((byte[]) v).length == 16) {
                            v = ConversionUtils.byteArray2UUID((byte[]) v);
                        }
                    }
                }

                return key + "=" + v;
            }));
            builder.append("}");
            LOGGER.trace(builder.toString());
        }
        try {
            // Asks the driver to fetch 100 rows per round trip.
            stmt.setFetchSize(100);
            if (pAdditionalBindings != null) {
                for (Map.Entry<String, Object> entry : pAdditionalBindings.entrySet()) {
                    stmt.setParamValue(entry.getKey(), entry.getValue());
                }
            }
            // Each result row becomes one new pClass instance through GenericRowMapper.
            children = stmt.queryList(new GenericRowMapper<T>(pClass, pClassMapping));
        } finally {
            stmt.close();
        }
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Query returned {} results", children.size());
        }
        return children;
    }

    @Override
    public <T> int delete(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        int nbRows = 0;
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pClass.getName());
        SQLFilter sqlFilter = null;
        Map<String, Object> filterBindings = null;
        if (pFilter != null) {
            sqlFilter = new SQLFilter(pFilter, classMapping, mConverterRegistry, this.sqlDialect);
            filterBindings = sqlFilter.getSQLBindings();
        }
        String sql = mSQLBuilder.getDeleteByFilterSQL(classMapping, sqlFilter);
        SQLStmt stmt = new SQLStmt(pConnection, sql);
        try {
            // Sets the filter values
            if (filterBindings != null) {
                for (Map.Entry<String, Object> entry : filterBindings.entrySet()) {
                    stmt.setParamValue(entry.getKey(), entry.getValue());
                }
            }
            // Executes the update
            nbRows = stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        return nbRows;
    }

    @Override
    public <T> List<T> getObjects(Connection pConnection, Class<T> pClass, DAOQuery pQuery) {
        IFilterDefinition filter = null;
        OrderBy orderBy = null;
        PageCriteria pageCriteria = null;
        if (pQuery != null) {
            filter = pQuery.getFilter();
            orderBy = pQuery.getOrderBy();
            pageCriteria = pQuery.getPageCriteria();
        }
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pClass.getName());
        SQLFilter sqlFilter = null;
        // Starts as an empty map so the paging values below can be added even when there is no
        // filter.
        Map<String, Object> filterBindings = new HashMap<>();
        SQLOrderBy sqlOrderBy = null;
        if (filter != null) {
            sqlFilter = new SQLFilter(filter, classMapping, mConverterRegistry, sqlDialect);
            // This replaces the empty map with the filter's own bindings map, and the paging
            // values below are then put into that map.
            filterBindings = sqlFilter.getSQLBindings();
        }
        if (orderBy != null) {
            sqlOrderBy = new SQLOrderBy(orderBy, classMapping);
        }
        // With pageCriteria set, the dialect wraps the query with the V_OFFSET and V_LIMIT
        // placeholders, which the next lines bind.
        String sql = mSQLBuilder.getSelectSQL(DBMeta.getMeta(pConnection), classMapping, sqlFilter, sqlOrderBy, pageCriteria);
        if (pageCriteria != null) {
            // For example PageCriteria(0, 1) from getObject binds V_OFFSET=0 and V_LIMIT=1.
            filterBindings.put(SQLBuilder.V_OFFSET, pageCriteria.getStartIndex());
            filterBindings.put(SQLBuilder.V_LIMIT, pageCriteria.getPageSize());
        }
        return execSelectStatement(pConnection, pClass, classMapping, sql, filterBindings);
    }

    @Override
    public <T> long countObjects(Connection pConnection, Class<T> pClass, IFilterDefinition pFilter) {
        IDAOClassMapping classMapping = adaptedModel(pConnection).getClassMapping(pClass.getName());
        SQLFilter sqlFilter = null;
        Map<String, Object> filterBindings = null;
        if (pFilter != null) {
            sqlFilter = new SQLFilter(pFilter, classMapping, mConverterRegistry, this.sqlDialect);
            filterBindings = sqlFilter.getSQLBindings();
        }
        // The count query wraps the plain select, with no sort and no paging, in "select count(*)
        // from (...)".
        String sql = mSQLBuilder.getCountSQL(DBMeta.getMeta(pConnection), classMapping, sqlFilter);
        // filterBindings stays null when there is no filter; the single value is read as NUMERIC
        // and handled through Number, whatever numeric class the driver returns.
        Number result = (Number) SQLUtils.querySingleValue(pConnection, sql, Types.NUMERIC, filterBindings);
        return result.longValue();
    }

    @Override
    public <T> T getObject(Connection pConnection, Class<T> pClass, DAOQuery pQuery) {
        IFilterDefinition filter = pQuery == null ? null : pQuery.getFilter();
        OrderBy orderBy = pQuery == null ? null : pQuery.getOrderBy();
        // Start index 0 and page size 1 limit the read to one row; with a sort it is the first row
        // in that order.
        DAOQuery queryAtMostOne = new DAOQuery(filter, orderBy, new PageCriteria(0, 1));
        List<T> objs = this.getObjects(pConnection, pClass, queryAtMostOne);
        // No matching row gives null, not an exception.
        if (objs == null || objs.isEmpty()) {
            return null;
        }
        return objs.get(0);
    }

    /**
     * Generic row mapper used to instantiate the target class.
     * 
     * @param <T> the target type
     */
    private class GenericRowMapper<T> implements ISQLRowMapper<T> {
        /**
         * Target class instantiated for each row.
         */
        private Class<T> mClass;
        /**
         * Supplies the property-to-column pairs read for each row.
         */
        private IDAOClassMapping mClassMapping;

        private GenericRowMapper(Class<T> pClass, IDAOClassMapping pClassMapping) {
            this.mClass = pClass;
            this.mClassMapping = pClassMapping;
        }

        @Override
        public T mapRow(SQLResultSet pRs) {
            try {
                // newInstance needs a no-argument constructor the caller can reach.
                T obj = this.mClass.newInstance();
                for (IDAOPropertyMapping pm : mClassMapping.getPropertyMappings()) {
                    // Every mapped property is set, not only insertable or updatable ones, so the
                    // select must return every mapped column, as getSelectSQL does.
                    InvocationUtils.setSimpleProperty(obj, pm.getPropertyName(), mConverterRegistry.convertFromDB(pm, pRs.getObject(pm
                            .getColumnName())));
                }
                return obj;
            } catch (InstantiationException e) {
                // Instantiation failures are rethrown unchecked, since mapRow declares no checked
                // exceptions.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * A new AdaptedDAOModel is built on each call from the base model and the connection's
     * database type, so one SQLDao can serve connections to different database types.
     */
    IDAOModel adaptedModel(Connection connection) {
        return new AdaptedDAOModel(mModel, DBMeta.getMeta(connection).getDBType());
    }
}
